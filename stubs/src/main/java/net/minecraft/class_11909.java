// Stand-in for Minecraft's mouse click (host; not the real class): position in GUI coordinates and
// button (0 left, 1 right, 2 middle).
package net.minecraft;

public record class_11909(double comp_4798, double comp_4799, int button) {
    public int method_74245() { return button; }
}
