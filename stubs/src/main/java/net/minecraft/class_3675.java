// Stand-in for Minecraft's input utilities (host; not the real class): the key type only.
package net.minecraft;

public final class class_3675 {
    private class_3675() {}

    public enum class_307 { field_1668 }
}
