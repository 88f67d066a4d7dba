// Stand-in for Minecraft's key binding (host; not the real class): counts presses of its key code
// until they are taken one at a time by method_1436.
package net.minecraft;

public class class_304 {
    private final String name;
    private final int keyCode;
    private final class_11900 category;
    private int timesPressed;

    public class_304(String name, class_3675.class_307 type, int keyCode, class_11900 category) {
        this.name = name;
        this.keyCode = keyCode;
        this.category = category;
    }

    public String name() { return name; }
    public int keyCode() { return keyCode; }
    public class_11900 category() { return category; }
    public void press() { timesPressed++; }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public record class_11900(class_2960 id) {
        public static class_11900 method_74698(class_2960 id) { return new class_11900(id); }
    }
}
