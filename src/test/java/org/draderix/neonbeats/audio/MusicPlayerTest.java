package org.draderix.neonbeats.audio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.draderix.neonbeats.NeonBeatsMod;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Public so the client test can reuse wav().
 */
public class MusicPlayerTest {
    /**
     * Shared with the client test. reset() returns it to the state the next test assumes.
     */
    static final MusicPlayer P = NeonBeatsMod.PLAYER;
    @TempDir Path dir;

    @AfterEach void reset() {
        P.clearPlaylist();
        P.setVolume(0.8f);
        if (P.isShuffle()) P.toggleShuffle();
    }

    // ── Playback ─────────────────────────────────────────────────────────────

    @Test void eachFormatPlaysOnTheLineAndTheListRepeats() throws Exception {
        P.addTrack(track(resource(dir, "tone.ogg")));
        P.addTrack(track(resource(dir, "tone.mp3")));
        P.addTrack(track(wav(dir, "c.wav", 0.5)));
        P.play(0);
        // A progress above 0 shows data reached the line.
        await(() -> P.getCurrentIndex() == 0 && P.getProgress() > 0, "the .ogg plays");
        // The decoded .mp3 stream has no known length, so the player leaves its progress at 0;
        // pauseHoldsTheTrackUntilResumed shows it is decoded and written to the line.
        await(() -> P.getCurrentIndex() == 1, "the .mp3 follows");
        await(() -> P.getCurrentIndex() == 2 && P.getProgress() > 0, "the .wav plays");
        // After the last track the index wraps to 0 and playback continues.
        await(() -> P.getCurrentIndex() == 0, "the list starts again");
        assertTrue(P.isPlaying());
    }

    @Test void pauseHoldsTheTrackUntilResumed() throws Exception {
        P.addTrack(track(wav(dir, "a.wav", 0.5)));
        P.addTrack(track(resource(dir, "tone.mp3")));
        P.play(0);
        // At progress 1 the whole .wav has been written, so the pause lands on the next track.
        await(() -> P.getProgress() == 1f, "the .wav is written out");
        P.pause();
        // The .mp3 is opened and its first chunk decoded, then it waits there.
        await(() -> P.getCurrentIndex() == 1, "the .mp3 starts");
        // Long enough for an unpaused .mp3 tone to move on. The index must stay put.
        Thread.sleep(800);
        assertEquals(1, P.getCurrentIndex());
        assertTrue(P.isPlaying() && P.isPaused());
        P.resume();
        assertFalse(P.isPaused());
        await(() -> P.getCurrentIndex() == 0, "the .mp3 finishes");
    }

    @Test void stopEndsPlayback() throws Exception {
        P.addTrack(track(wav(dir, "a.wav", 0.5)));
        P.play(0);
        await(() -> P.getProgress() > 0, "the track plays");
        P.stop();
        assertFalse(P.isPlaying());
        // Longer than the 0.5 s track, so a playback thread that survived stop would have changed
        // state by now.
        Thread.sleep(700);
        assertFalse(P.isPlaying());
        assertEquals(0f, P.getProgress());
        assertEquals(0, P.getCurrentIndex());
    }

    @Test void aTrackStillDecodingWhenSkippedDoesNotPlayOverTheNext() throws Exception {
        // Named pipes hold each .ogg decode until the test writes the file, so the first one
        // outlasts the 400 ms that the skip waits for it. Opening a pipe for writing waits until
        // its decode has opened it.
        Path first = fifo("first.ogg"), second = fifo("second.ogg");
        P.addTrack(track(first));
        P.addTrack(track(second));
        P.play(0);
        try (OutputStream out = Files.newOutputStream(first);
             InputStream in = MusicPlayerTest.class.getResourceAsStream("/tone.ogg")) {
            // The skip happens while the first decode is still blocked on its pipe. Writing then
            // lets that decode finish late.
            P.play(1);
            out.write(in.readAllBytes());
        }
        // The late first decode must not change the index or progress. The second decode is still
        // blocked, so progress stays 0.
        Thread.sleep(1000);
        assertEquals(1, P.getCurrentIndex());
        assertEquals(0f, P.getProgress());
        assertTrue(P.isPlaying());
        // Opening the second pipe unblocks its waiting decode. Closing it with no data ends that
        // decode, after stop.
        try (OutputStream out = Files.newOutputStream(second)) { P.stop(); }
    }

    @Test void aPlaylistOfFilesThatFailToPlayStops() throws Exception {
        // A .wav holding text and an .ogg that does not exist both fail to play.
        P.addTrack(track(Files.writeString(dir.resolve("text.wav"), "not audio")));
        P.addTrack(track(dir.resolve("deleted.ogg")));
        P.play(0);
        await(() -> !P.isPlaying(), "playback gives up");
        P.addTrack(track(wav(dir, "a.wav", 0.5)));
        P.play(0);
        await(() -> P.getCurrentIndex() == 2 && P.getProgress() > 0, "the one good track plays");
        // Covers several loops of the 0.5 s good track past the two failing entries.
        Thread.sleep(1500);
        assertTrue(P.isPlaying(), "failures between plays of the good track do not stop it");
    }

    // ── Playlist and transport rules ─────────────────────────────────────────

    @Test void nextAndPreviousWrapAround() throws Exception {
        // On an empty list, next leaves the index at -1.
        P.next();
        assertEquals(-1, P.getCurrentIndex(), "nothing to play");
        for (String n : new String[] {"a.wav", "b.wav", "c.wav"}) P.addTrack(track(wav(dir, n, 0.5)));
        P.previous();
        assertEquals(2, P.getCurrentIndex(), "from no track, previous is the last");
        P.next();
        assertEquals(0, P.getCurrentIndex());
        P.previous();
        assertEquals(2, P.getCurrentIndex());
        assertTrue(P.isPlaying());
    }

    @Test void shufflePicksTracksAtRandom() throws Exception {
        for (String n : new String[] {"a.wav", "b.wav", "c.wav"}) P.addTrack(track(wav(dir, n, 0.5)));
        P.toggleShuffle();
        assertTrue(P.isShuffle());
        Set<Integer> seen = new HashSet<>();
        // With 30 picks from three tracks, landing on only one is very unlikely if picks are
        // uniform.
        for (int i = 0; i < 30; i++) {
            P.next();
            seen.add(P.getCurrentIndex());
        }
        assertTrue(seen.size() > 1 && seen.stream().allMatch(i -> i >= 0 && i < 3), seen.toString());
    }

    @Test void removeTrackKeepsTheCurrentTrack() throws Exception {
        for (String n : new String[] {"a.wav", "b.wav", "c.wav"}) P.addTrack(track(wav(dir, n, 0.5)));
        P.play(2);
        // Removing an earlier entry shifts the current index down by one.
        P.removeTrack(0);
        assertEquals(1, P.getCurrentIndex());
        assertEquals("c.wav", P.getPlaylist().get(1).displayName());
        assertTrue(P.isPlaying());
        P.removeTrack(1);
        assertFalse(P.isPlaying(), "removing the current track stops it");
    }

    @Test void clearPlaylistStopsAndEmpties() throws Exception {
        P.addTrack(track(wav(dir, "a.wav", 0.5)));
        P.play(0);
        P.clearPlaylist();
        assertFalse(P.isPlaying());
        assertTrue(P.getPlaylist().isEmpty());
        assertEquals(-1, P.getCurrentIndex());
    }

    @Test void volumeIsClampedToZeroToOne() {
        P.setVolume(1.5f);
        assertEquals(1f, P.getVolume());
        P.setVolume(-0.2f);
        assertEquals(0f, P.getVolume());
        P.setVolume(0.3f);
        assertEquals(0.3f, P.getVolume());
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    /** A 440 Hz tone, 16-bit mono at 8 kHz, written through javax.sound. */
    public static Path wav(Path dir, String name, double seconds) throws Exception {
        // 8000 Hz, 16-bit, mono, signed, little-endian.
        AudioFormat fmt = new AudioFormat(8000, 16, 1, true, false);
        // 0.5 s gives 4000 frames, which is 8000 bytes.
        int frames = (int) (8000 * seconds);
        byte[] pcm = new byte[frames * 2];
        for (int i = 0; i < frames; i++) {
            // An amplitude of 8000 is about a quarter of the 32767 full scale.
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000));
            // Low byte first, to match the little-endian format.
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        Path file = dir.resolve(name);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), fmt, frames),
                AudioFileFormat.Type.WAVE, file.toFile());
        return file;
    }

    static Path resource(Path dir, String name) throws Exception {
        Path file = dir.resolve(name);
        // Copied from the test classpath root. A missing resource fails here.
        try (InputStream in = MusicPlayerTest.class.getResourceAsStream("/" + name)) { Files.copy(in, file); }
        return file;
    }

    Path fifo(String name) throws Exception {
        Path file = dir.resolve(name);
        // Needs mkfifo on the PATH. A nonzero exit fails the test.
        assertEquals(0, new ProcessBuilder("mkfifo", file.toString()).start().waitFor());
        return file;
    }

    static TrackInfo track(Path file) { return new TrackInfo(file, file.getFileName().toString()); }

    static void await(BooleanSupplier condition, String what) throws InterruptedException {
        // Polls every 5 ms for up to 10 s.
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(5))
            if (System.currentTimeMillis() > end) fail("timed out waiting until " + what);
    }
}
