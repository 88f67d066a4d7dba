// Stand-in for the Fabric loader's side enum (host; not the real class).
package net.fabricmc.api;

/**
 * Unlike Fabric's enum, there is no SERVER constant.
 */
public enum EnvType { CLIENT }
