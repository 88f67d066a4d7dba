/*
 * Runs the mod inside the client object and checks what a player would see and hear. launch()
 * loads the mod's client entrypoints once, and each test then starts from a reset player, an
 * emptied music folder and a screen freshly opened by key N and a tick. render() records where
 * each text was drawn, and click() and the wheel and drag tests aim at those points, so a change
 * to the screen's layout needs no new coordinates. The player, client and folder are static and
 * shared by all tests, so openScreen() must undo whatever the last test left behind.
 */
package org.draderix.neonbeats;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.SoundManager;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3419;
import net.minecraft.class_437;

import org.draderix.neonbeats.audio.MusicPlayer;
import org.draderix.neonbeats.audio.MusicPlayerTest;
import org.draderix.neonbeats.audio.TrackInfo;
import org.draderix.neonbeats.gui.NeonMusicScreen;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.StandInClient;

/** The mod as the stand-in client loads and drives it: ticks, key N, clicks where the screen drew. */
class NeonBeatsClientTest {
    static final MusicPlayer P = NeonBeatsMod.PLAYER;
    static final int N = GLFW.GLFW_KEY_N;
    static class_310 client;
    static Path music;

    @BeforeAll static void launch() throws Exception {
        // Runs once per class, since a second load would register the mod's tick listener and key
        // binding a second time.
        StandInClient.loadMods();
        // 427 by 240 is the 854 by 480 window at scale 2 (integer division), so layouts match the
        // window the main method opens.
        client = new class_310(427, 240);
        music = NeonBeatsMod.getMusicFolder();
    }

    @BeforeEach void openScreen() throws Exception {
        // The player is shared, so its playlist, volume and shuffle carry over between tests
        // unless they are reset here.
        P.clearPlaylist();
        P.setVolume(0.8f);
        // toggleShuffle flips the setting, so it is called only when shuffle is on.
        if (P.isShuffle()) P.toggleShuffle();
        // Closing the listing stream matters, and emptying the folder means SCAN finds only the
        // files this test writes.
        try (Stream<Path> files = Files.list(music)) {
            for (Path f : (Iterable<Path>) files::iterator) Files.delete(f);
        }
        // The screen is cleared first because an N press while a screen is open is expected to do
        // nothing.
        client.method_1507(null);
        client.keyPressed(N);
        // The key press is only counted by keyPressed; it is the tick's end-of-tick listeners that
        // take it.
        client.tick();
    }

    @AfterAll static void stop() { P.clearPlaylist(); }

    // ── Mod ───────────────────────────────────────────────────────────────

    @Test void keyNOpensTheScreenOnlyWhenNoneIsOpen() {
        client.method_1507(null);
        client.tick();
        assertNull(client.field_1755, "no key, no screen");
        client.keyPressed(N);
        client.tick();
        class_437 screen = client.field_1755;
        assertInstanceOf(NeonMusicScreen.class, screen);
        // A second N with the screen open must keep the same instance rather than build a new one.
        client.keyPressed(N);
        client.tick();
        assertSame(screen, client.field_1755);
    }

    @Test void gameMusicIsSilencedWhileATrackPlays() throws Exception {
        SoundManager sounds = client.method_1483();
        sounds.play(class_3419.field_15253);
        client.tick();
        assertTrue(sounds.isPlaying(class_3419.field_15253), "nothing of ours plays");
        scan("a.wav");
        P.play(0);
        client.tick();
        assertFalse(sounds.isPlaying(class_3419.field_15253));
        // Music started after the track began must be stopped on a later tick too, so the check
        // has to run on every tick, not once at play().
        sounds.play(class_3419.field_15253);
        client.tick();
        assertFalse(sounds.isPlaying(class_3419.field_15253), "music started later is stopped too");
    }

    // ── Screen ────────────────────────────────────────────────────────────

    @Test void scanAddsTheFolderMusicInOrderOnce() throws Exception {
        for (String name : new String[] {"c.MP3", "notes.txt", "a.ogg", "b.remix.wav", "cover.png"})
            Files.createFile(music.resolve(name));
        click("SCAN");
        // The second scan must not add the same files twice.
        click("SCAN");
        // Names are expected sorted and stripped of only their last extension, "c.MP3" kept
        // despite the upper-case extension, and the .txt and .png files left out.
        assertEquals(List.of("a", "b.remix", "c"), P.getPlaylist().stream().map(TrackInfo::displayName).toList());
    }

    @Test void clickingARowPlaysItAndClickingItAgainPausesAndResumes() throws Exception {
        scan("a.wav", "b.wav", "c.wav");
        click("b");
        assertEquals(1, P.getCurrentIndex());
        assertTrue(P.isPlaying() && !P.isPaused());
        // Clicking the row that is already current pauses it instead of restarting it.
        click("b");
        assertTrue(P.isPaused());
        click("b");
        assertTrue(P.isPlaying() && !P.isPaused());
    }

    @Test void wheelKeepsTheListWithinItsTracks() throws Exception {
        scan(twelve());
        // The first row's text position serves as a point inside the list for the wheel.
        int[] list = render().get("01");
        for (int i = 0; i < 5; i++) client.mouseScrolled(list[0], list[1], -1);
        Map<String, int[]> drawn = render();
        // Ten rows fit, so with twelve tracks the scroll must stop with 03 on top (03 to 12),
        // however far the wheel turns.
        assertTrue(drawn.containsKey("03") && drawn.containsKey("12") && !drawn.containsKey("02"));
        for (int i = 0; i < 5; i++) client.mouseScrolled(list[0], list[1], 1);
        drawn = render();
        assertTrue(drawn.containsKey("01") && !drawn.containsKey("11"));
    }

    @Test void clickInTheListsBottomPaddingStaysOnTheLastVisibleRow() throws Exception {
        scan(twelve());
        int[] tenth = render().get("10");
        // 12 px below the tenth row's text is past its 13 px row, inside the list's bottom padding.
        client.mousePressed(tenth[0], tenth[1] + 12, 0);
        // Index 9 is the tenth track, counting from 0.
        assertEquals(9, P.getCurrentIndex());
    }

    @Test void draggingTheVolumeBarSetsTheVolume() {
        int[] label = render().get("VOL");
        // The bar starts 2 px right of its label and 13 px below it.
        int x = label[0] + 2, y = label[1] + 13;
        client.mousePressed(x, y, 0);
        assertEquals(0f, P.getVolume());
        // Dragging far past the right end must clamp the volume at 1.
        client.mouseDragged(x + 1000, y, 0, 1000, 0);
        assertEquals(1f, P.getVolume());
        client.mouseDragged(x + 60, y, 0, -940, 0);
        float middle = P.getVolume();
        assertTrue(middle > 0.3f && middle < 0.7f, "volume " + middle);
        client.mouseReleased(x + 60, y, 0);
        // Once the button is released, the drag no longer belongs to the bar and must leave the
        // volume unchanged.
        client.mouseDragged(x, y, 0, -60, 0);
        assertEquals(middle, P.getVolume(), "a drag after the release does nothing");
    }

    @Test void buttonsDoWhatTheirLabelsSay() throws Exception {
        scan("a.wav", "b.wav", "c.wav");
        click("> ");
        assertEquals(0, P.getCurrentIndex());
        assertTrue(P.isPlaying());
        click("<<");
        // Previous from the first of three tracks wraps to the last, index 2, and next from there
        // wraps back to 0.
        assertEquals(2, P.getCurrentIndex());
        click(">>");
        assertEquals(0, P.getCurrentIndex());
        click("||");
        assertTrue(P.isPaused());
        click("> ");
        assertTrue(P.isPlaying() && !P.isPaused());
        click("SHUF: OFF");
        assertTrue(P.isShuffle() && render().containsKey("SHUF: ON"));
        click("STOP");
        assertFalse(P.isPlaying());
        click("CLEAR");
        assertTrue(P.getPlaylist().isEmpty());
        click("CLOSE");
        assertNull(client.field_1755);
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    /** Renders the screen as the client does and returns where each text was drawn. */
    static Map<String, int[]> render() {
        // Keys are the exact drawn strings, so a label drawn twice keeps only its last position,
        // and "> " must include its space.
        Map<String, int[]> drawn = new HashMap<>();
        Graphics2D g = new BufferedImage(427, 240, BufferedImage.TYPE_INT_ARGB).createGraphics();
        // The mouse is passed as -1, -1, off the screen, so no hover state changes what is drawn.
        client.render(new class_332(g) {
            @Override public void method_51439(class_327 renderer, class_2561 text, int x, int y, int argb, boolean shadow) {
                drawn.put(text.string(), new int[] {x, y});
                super.method_51439(renderer, text, x, y, argb, shadow);
            }
        }, -1, -1);
        return drawn;
    }

    /** Clicks just inside the top-left corner of the text, where the last render drew it. */
    static void click(String text) {
        int[] at = render().get(text);
        assertNotNull(at, "\"" + text + "\" is drawn");
        // One pixel in from the text's top-left lands inside the control that drew it; press and
        // release share that point so the click completes.
        client.mousePressed(at[0] + 1, at[1] + 1, 0);
        client.mouseReleased(at[0] + 1, at[1] + 1, 0);
    }

    /** Writes short tones into the music folder and clicks SCAN. */
    static void scan(String... names) throws Exception {
        // Each named file is written through MusicPlayerTest.wav before the folder is scanned.
        for (String name : names) MusicPlayerTest.wav(music, name, 0.5);
        click("SCAN");
    }

    static String[] twelve() {
        String[] names = new String[12];
        // Zero padding keeps name order equal to number order, t10 after t09 rather than after
        // t01.
        for (int i = 0; i < 12; i++) names[i] = String.format("t%02d.wav", i + 1);
        return names;
    }
}
