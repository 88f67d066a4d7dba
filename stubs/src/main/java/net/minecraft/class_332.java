// Stand-in for Minecraft's draw context (host; not the real class): draws on an AWT Graphics2D in
// GUI coordinates.
package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;

public class class_332 {
    private final Graphics2D g;

    public class_332(Graphics2D g) { this.g = g; }

    /** Fills the rectangle between the two corners with an ARGB colour. */
    public void method_25294(int x1, int y1, int x2, int y2, int argb) {
        g.setColor(new Color(argb, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** Draws text with its top-left corner at x, y in an ARGB colour. */
    public void method_51439(class_327 renderer, class_2561 text, int x, int y, int argb, boolean shadow) {
        g.setColor(new Color(argb, true));
        g.setFont(class_327.FONT);
        // The shadow flag is ignored, unlike the game, which draws a shadow when it is true.
        g.drawString(text.string(), x, y + renderer.ascent());
    }
}
