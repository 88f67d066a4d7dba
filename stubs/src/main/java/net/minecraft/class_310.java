// Stand-in for Minecraft's client (host; not the real class): the current screen, the sound
// manager, a task queue, ticks, key and mouse input. It needs no window: the stand-in client
// (standin.StandInClient) gives it one, and tests drive it headless.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;

public class class_310 {
    /** The game's own music starts again every 30 s (20 ticks a second) while none plays. */
    private static final int MUSIC_DELAY = 600;
    private static volatile class_310 instance;

    public class_437 field_1755;
    private final SoundManager soundManager = new SoundManager();
    private final class_327 textRenderer = new class_327();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final int width, height;
    private long ticks;

    /** Width and height are the GUI-scaled size of the window. */
    public class_310(int width, int height) {
        this.width = width;
        this.height = height;
        instance = this;
        soundManager.play(class_3419.field_15253);
    }

    public static class_310 method_1551() { return instance; }
    public SoundManager method_1483() { return soundManager; }
    public class_327 textRenderer() { return textRenderer; }

    /** Queues a task for the client thread; the next tick runs it. */
    public void execute(Runnable task) { tasks.add(task); }

    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.init(this, width, height);
    }

    // ── Tick ──────────────────────────────────────────────────────────────

    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        if (++ticks % MUSIC_DELAY == 0 && !soundManager.isPlaying(class_3419.field_15253))
            soundManager.play(class_3419.field_15253);
        for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners())
            listener.onEndTick(this);
    }

    // ── Input, in GUI coordinates ─────────────────────────────────────────

    /** Counts a press on every registered key binding with this key code. */
    public void keyPressed(int keyCode) {
        for (class_304 binding : KeyBindingHelper.registered())
            if (binding.keyCode() == keyCode) binding.press();
    }

    public void mousePressed(double x, double y, int button) {
        // Never reports a double click, unlike the game.
        if (field_1755 != null) field_1755.method_25402(new class_11909(x, y, button), false);
    }

    public void mouseDragged(double x, double y, int button, double deltaX, double deltaY) {
        if (field_1755 != null) field_1755.method_25403(new class_11909(x, y, button), deltaX, deltaY);
    }

    public void mouseReleased(double x, double y, int button) {
        if (field_1755 != null) field_1755.method_25406(new class_11909(x, y, button));
    }

    /** A positive amount scrolls up. */
    public void mouseScrolled(double x, double y, double amount) {
        // The horizontal amount is always 0, unlike the game, which passes the wheel's sideways
        // scroll.
        if (field_1755 != null) field_1755.method_25401(x, y, 0, amount);
    }

    // ── Frame ─────────────────────────────────────────────────────────────

    public void render(class_332 ctx, int mouseX, int mouseY) {
        if (field_1755 != null) field_1755.method_25394(ctx, mouseX, mouseY, 0f);
    }
}
