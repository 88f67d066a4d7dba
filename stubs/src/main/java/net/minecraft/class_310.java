// Stand-in for Minecraft's client (host; not the real class): the current screen, the sound
// manager and a task queue.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class class_310 {
    private static volatile class_310 instance;

    public class_437 field_1755;
    private final SoundManager soundManager = new SoundManager();
    private final class_327 textRenderer = new class_327();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final int width, height;

    /** Width and height are the GUI-scaled size of the window. */
    public class_310(int width, int height) {
        this.width = width;
        this.height = height;
        instance = this;
    }

    public static class_310 method_1551() { return instance; }
    public SoundManager method_1483() { return soundManager; }
    public class_327 textRenderer() { return textRenderer; }

    /** Queues a task for the client thread. */
    public void execute(Runnable task) { tasks.add(task); }

    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.init(this, width, height);
    }
}
