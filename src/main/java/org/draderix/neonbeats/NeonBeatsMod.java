/*
 * Client entry point that builds one shared MusicPlayer, registers a key binding that defaults to
 * N, and hooks an end-of-tick handler. On each tick the handler opens NeonMusicScreen when the key
 * fires and client.field_1755 is null. While the player is playing, the handler also repeats the
 * same sound-manager call on class_3419.field_15253 that MusicPlayer.play issues.
 */
package org.draderix.neonbeats;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_3419;
import net.minecraft.class_3675;

import org.draderix.neonbeats.audio.MusicPlayer;
import org.draderix.neonbeats.gui.NeonMusicScreen;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class NeonBeatsMod implements ClientModInitializer {
    // Singleton accessible from anywhere on the client
    public static final MusicPlayer PLAYER = new MusicPlayer();

    /**
     * Assigned in onInitializeClient before the tick handler is registered, so the handler never
     * reads it as null.
     */
    private static class_304 openKey;

    /**
     * Returns "neonbeats-music" under the game directory, creating it if needed; a creation
     * failure is swallowed, so the returned path may not exist.
     */
    public static Path getMusicFolder() {
        Path dir = FabricLoader.getInstance().getGameDir().resolve("neonbeats-music");
        try { Files.createDirectories(dir); } catch (Exception ignored) {}
        return dir;
    }

    @Override
    public void onInitializeClient() {
        openKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.neonbeats.open",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_N,
                class_304.class_11900.method_74698(class_2960.method_60655("neonbeats", "keys"))
        ));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Polled once per tick, and only when no screen is shown, so the key cannot stack a
            // second screen on top.
            if (openKey.method_1436() && client.field_1755 == null) {
                client.method_1507(new NeonMusicScreen());
            }

            // Keep vanilla music silent while our player runs
            if (PLAYER.isPlaying()) {
                // Re-issued on every tick while playing, not once, so the effect of play() is kept
                // up for the whole session.
                client.method_1483().method_4875(null, class_3419.field_15253);
            }
        });
    }
}
