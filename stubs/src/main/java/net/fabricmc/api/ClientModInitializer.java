// Stand-in for the Fabric loader's client entrypoint type (host; not the real class).
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
