// Stand-in for Minecraft's screen (host; not the real class): the client gives it its size and
// text renderer, draws it each frame and hands it mouse input in GUI coordinates.
package net.minecraft;

public abstract class class_437 {
    protected class_310 field_22787;
    protected class_327 field_22793;
    protected int field_22789, field_22790;

    /** The title is not shown by the stand-in. */
    protected class_437(class_2561 title) {}

    /** Called by the client when the screen is set: stores client, renderer and size, then inits. */
    public final void init(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.textRenderer();
        field_22789 = width;
        field_22790 = height;
        method_25426();
    }

    protected void method_25426() {}
    public boolean method_25421() { return true; }
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {}
    /**
     * Returns false, unlike the game, which passes clicks on to child widgets.
     */
    public boolean method_25402(class_11909 click, boolean doubled) { return false; }
    public boolean method_25403(class_11909 click, double deltaX, double deltaY) { return false; }
    public boolean method_25406(class_11909 click) { return false; }
    public boolean method_25401(double mouseX, double mouseY, double hAmount, double vAmount) { return false; }

    public void method_25419() { field_22787.method_1507(null); }
}
