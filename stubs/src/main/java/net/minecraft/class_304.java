// Stand-in for Minecraft's key binding (host; not the real class): counts presses of its key code
// until they are taken one at a time by method_1436.
package net.minecraft;

public class class_304 {
    private final int keyCode;
    private int timesPressed;

    /** The name and category are for the game's controls menu, which the stand-in lacks. */
    public class_304(String name, class_3675.class_307 type, int keyCode, class_11900 category) {
        this.keyCode = keyCode;
    }

    public int keyCode() { return keyCode; }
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
