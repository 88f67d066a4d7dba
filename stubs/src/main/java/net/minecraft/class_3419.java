// Stand-in for Minecraft's sound category (host; not the real class): music only.
package net.minecraft;

/**
 * Only music; the game has more categories.
 */
public enum class_3419 { field_15253 }
