/*
 * Plays a playlist of tracks on a background daemon thread while other threads drive it through
 * volatile flags. play() always calls stop() first, then starts a fresh thread that runs loop()
 * from the chosen index. loop() hands each track to playTrack, which decodes Ogg fully into memory
 * or streams other formats through javax.sound. Both paths write to a SourceDataLine published in
 * currentLine under lineLock, so stop() and setVolume() can reach the live line. The write loops
 * poll paused and stopped and update progress as bytes are written.
 */
package org.draderix.neonbeats.audio;

import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

import net.minecraft.class_310;
import net.minecraft.class_3419;

import org.lwjgl.stb.STBVorbis;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

/**
 * Plays a playlist of audio files.
 * Files ending in .ogg are decoded via STBVorbis; everything else goes through javax.sound.
 *
 * Playback runs on a dedicated daemon thread.
 * Volume is applied via FloatControl.MASTER_GAIN on the SourceDataLine.
 */
public class MusicPlayer {

    private final List<TrackInfo> playlist = new CopyOnWriteArrayList<>();
    /**
     * -1 means no track selected; the playback thread advances it between tracks.
     */
    private volatile int currentIndex = -1;
    private volatile boolean playing = false;
    private volatile boolean paused = false;
    private volatile boolean stopped = false;
    private volatile float volume = 0.8f;
    private volatile float progress = 0f; // 0.0 – 1.0
    private volatile boolean shuffle = false;

    /**
     * Its identity is what stopped() compares against to tell a replaced thread to quit.
     */
    private volatile Thread playbackThread;
    private SourceDataLine currentLine;
    private final Object lineLock = new Object();

    // ── Playlist API ─────────────────────────────────────────────────────────

    public void addTrack(TrackInfo track) {
        playlist.add(track);
    }

    /**
     * Removing an earlier entry shifts currentIndex down so it keeps pointing at the same track,
     * e.g. current 3, remove 1, current becomes 2; removing the current track stops playback.
     */
    public void removeTrack(int index) {
        if (index < 0 || index >= playlist.size()) return;
        boolean wasCurrent = (index == currentIndex);
        playlist.remove(index);
        if (wasCurrent) stop();
        else if (currentIndex > index) currentIndex--;
    }

    /**
     * Stopping first ends the playback thread before the list it reads is emptied.
     */
    public void clearPlaylist() {
        stop();
        playlist.clear();
        currentIndex = -1;
    }

    public List<TrackInfo> getPlaylist() { return Collections.unmodifiableList(playlist); }
    public int getCurrentIndex() { return currentIndex; }
    public boolean isPlaying()  { return playing; }
    public boolean isPaused()   { return paused; }
    /** 0.0 – 1.0 progress through the current track */
    public float getProgress()  { return progress; }
    public float getVolume()    { return volume; }
    public boolean isShuffle()  { return shuffle; }

    public void toggleShuffle() { shuffle = !shuffle; }

    // ── Transport controls ────────────────────────────────────────────────────

    public synchronized void play(int index) {
        stop();
        // An out-of-range index leaves the player stopped, because stop() has already run.
        if (index < 0 || index >= playlist.size()) return;
        currentIndex = index;
        stopped = false;
        playing = true;
        paused = false;
        progress = 0f;

        // Stop vanilla music so it doesn't overlap
        class_310 mc = class_310.method_1551();
        if (mc != null) {
            mc.execute(() -> mc.method_1483().method_4875(null, class_3419.field_15253));
        }

        // A new thread per play; daemon so it cannot keep the JVM alive on exit.
        playbackThread = new Thread(this::loop, "NeonBeats-Playback");
        playbackThread.setDaemon(true);
        playbackThread.start();
    }

    /**
     * Only flags: the write loops notice within about 40 ms, and audio already queued in the line
     * still plays out.
     */
    public void pause()  { paused = true; }
    public void resume() { paused = false; }
    public void togglePause() { paused = !paused; }

    public synchronized void stop() {
        // Flags are set before touching the line so the write loops see stopped as soon as a
        // blocked write returns.
        stopped = true;
        playing = false;
        paused = false;
        synchronized (lineLock) {
            if (currentLine != null) {
                currentLine.stop();
                // Discards audio still queued in the line so sound ends at once rather than after
                // the buffer empties.
                currentLine.flush();
            }
        }
        if (playbackThread != null) {
            // Interrupt wakes the Thread.sleep in the pause wait; join waits at most 400 ms. A
            // thread still in a native decode after that finds itself replaced and stops on return.
            playbackThread.interrupt();
            try { playbackThread.join(400); } catch (InterruptedException ignored) {}
            playbackThread = null;
        }
        progress = 0f;
    }

    public void next() {
        if (playlist.isEmpty()) return;
        // Shuffle may pick the current track again. Sequential wraps: size 5, current 4 gives
        // (4+1)%5 = 0, and current -1 gives 0.
        int next = shuffle
                ? (int)(Math.random() * playlist.size())
                : (currentIndex + 1) % playlist.size();
        play(next);
    }

    /**
     * Ignores shuffle and always steps back; from index 0 or from -1 it wraps to the last track.
     */
    public void previous() {
        if (playlist.isEmpty()) return;
        int prev = currentIndex - 1;
        if (prev < 0) prev = playlist.size() - 1;
        play(prev);
    }

    public void setVolume(float v) {
        // Clamped to 0..1, e.g. 1.5 becomes 1 and -0.2 becomes 0.
        volume = Math.max(0f, Math.min(1f, v));
        // Apply immediately to live line
        synchronized (lineLock) {
            if (currentLine != null) applyGain(currentLine);
        }
    }

    // ── Playback loop ─────────────────────────────────────────────────────────

    /** True once stop() ran, or once play() replaced the calling playback thread. */
    private boolean stopped() { return stopped || Thread.currentThread() != playbackThread; }

    private void loop() {
        // Ends when stopped, when the index falls outside the playlist, e.g. after it shrank, or
        // when every track has failed since the last one that played.
        Set<Integer> failed = new HashSet<>();
        while (!stopped() && currentIndex >= 0 && currentIndex < playlist.size()
                && failed.size() < playlist.size()) {
            progress = 0f;
            try {
                playTrack(playlist.get(currentIndex));
                // One successful track resets the count, so a single good file keeps a mostly
                // broken list alive.
                failed.clear();
            } catch (InterruptedException e) {
                // Restores the interrupt flag and leaves without advancing, since an interrupt
                // comes from stop().
                Thread.currentThread().interrupt();
                break;
            } catch (Exception e) {
                // A track that fails to open or decode is skipped instead of ending playback.
                failed.add(currentIndex);
            }

            // Checked before advancing so a stop or a replacement does not move currentIndex under
            // the new owner.
            if (stopped()) break;
            currentIndex = shuffle ? (int)(Math.random() * playlist.size()) : (currentIndex + 1) % playlist.size();
        }
        // A replaced thread leaves these to the one that replaced it.
        if (Thread.currentThread() == playbackThread) {
            playing = false;
            progress = 0f;
        }
    }

    private void playTrack(TrackInfo track) throws Exception {
        // Chosen only by the lowercased extension, so "SONG.OGG" goes to STBVorbis; anything else
        // goes to javax.sound, and an unsupported format throws and counts as a failure in loop().
        String name = track.path().getFileName().toString().toLowerCase();
        if (name.endsWith(".ogg")) {
            playOgg(track.path());
        } else {
            playWav(track.path());
        }
    }

    // ── OGG via STBVorbis ─────────────────────────────────────────────────────

    private void playOgg(Path path) throws Exception {
        int channels, sampleRate;
        byte[] pcm;

        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer chBuf  = stack.mallocInt(1);
            IntBuffer srBuf  = stack.mallocInt(1);
            // Decodes the whole file into native memory as interleaved 16-bit samples and fills
            // the channel count and sample rate; null signals failure.
            ShortBuffer raw  = STBVorbis.stb_vorbis_decode_filename(
                    path.toAbsolutePath().toString(), chBuf, srBuf);
            if (raw == null) throw new Exception("STBVorbis failed: " + path);
            channels   = chBuf.get(0);
            sampleRate = srBuf.get(0);

            // Copy to byte[] little-endian (PCM_SIGNED 16-bit)
            pcm = new byte[raw.limit() * 2];
            for (int i = 0; i < raw.limit(); i++) {
                short s = raw.get(i);
                // Low byte first, matching the little-endian format below, e.g. 0x1234 gives 0x34
                // then 0x12, and -2 (0xFFFE) gives 0xFE then 0xFF.
                pcm[i * 2]     = (byte)(s & 0xFF);
                pcm[i * 2 + 1] = (byte)((s >> 8) & 0xFF);
            }
            // The decoder's buffer is native memory outside the stack frame and must be freed
            // explicitly.
            MemoryUtil.memFree(raw);
        }

        AudioFormat fmt = new AudioFormat(
                AudioFormat.Encoding.PCM_SIGNED,
                sampleRate, 16, channels, channels * 2, sampleRate, false);

        // Decoding a whole file can take a while, so a stop or replacement during it skips output
        // entirely.
        if (!stopped()) playPcm(pcm, fmt);
    }

    // ── WAV via javax.sound ───────────────────────────────────────────────────

    private void playWav(Path path) throws Exception {
        try (AudioInputStream raw = AudioSystem.getAudioInputStream(path.toFile())) {
            AudioFormat rawFmt = raw.getFormat();
            // Convert to PCM_SIGNED 16-bit little-endian
            AudioFormat pcmFmt = new AudioFormat(
                    AudioFormat.Encoding.PCM_SIGNED,
                    rawFmt.getSampleRate(), 16,
                    rawFmt.getChannels(),
                    rawFmt.getChannels() * 2,
                    rawFmt.getSampleRate(), false);

            try (AudioInputStream pcm = AudioSystem.getAudioInputStream(pcmFmt, raw)) {
                // getFrameLength can be AudioSystem.NOT_SPECIFIED (-1), making this negative,
                // which openAndDrain treats as unknown length.
                long totalBytes = pcm.getFrameLength() * pcmFmt.getFrameSize();
                openAndDrain(pcm, pcmFmt, totalBytes);
            }
        }
    }

    // ── Core audio output ─────────────────────────────────────────────────────

    private void openAndDrain(AudioInputStream stream, AudioFormat fmt, long totalBytes) throws Exception {
        DataLine.Info info = new DataLine.Info(SourceDataLine.class, fmt);
        SourceDataLine line = (SourceDataLine) AudioSystem.getLine(info);
        try {
            // Published before open so stop() and setVolume() can act on it from the start.
            synchronized (lineLock) { currentLine = line; }
            // With an 8192-byte buffer, write blocks once it is full, which paces the loop to real
            // playback speed.
            line.open(fmt, 8192);
            applyGain(line);
            line.start();

            byte[] buf  = new byte[4096];
            long    read = 0;
            int     n;
            while (!stopped && (n = stream.read(buf)) != -1) {
                // Pause support
                while (paused && !stopped) {
                    // Thread.sleep throws InterruptedException when stop() interrupts, which
                    // propagates out to loop().
                    Thread.sleep(40);
                }
                if (stopped) break;

                line.write(buf, 0, n);
                read += n;
                // Without a known length, progress stays at the 0 that loop() set.
                if (totalBytes > 0) {
                    progress = (float) read / totalBytes;
                }
            }
            // Waits for queued audio to finish so the next track does not cut off the tail;
            // skipped on stop.
            if (!stopped) line.drain();
        } finally {
            // Runs on every exit, including exceptions, so the line is always closed and
            // currentLine cleared.
            line.stop();
            line.close();
            synchronized (lineLock) { currentLine = null; }
        }
    }

    /**
     * Same output pattern as openAndDrain but from memory, so progress is always exact, e.g. after
     * one 4096-byte chunk of 176400 bytes it is about 0.023.
     */
    private void playPcm(byte[] data, AudioFormat fmt) throws Exception {
        DataLine.Info info = new DataLine.Info(SourceDataLine.class, fmt);
        SourceDataLine line = (SourceDataLine) AudioSystem.getLine(info);
        try {
            synchronized (lineLock) { currentLine = line; }
            line.open(fmt, 8192);
            applyGain(line);
            line.start();

            int offset = 0;
            while (!stopped && offset < data.length) {
                while (paused && !stopped) Thread.sleep(40);
                if (stopped) break;

                int chunk = Math.min(4096, data.length - offset);
                line.write(data, offset, chunk);
                offset += chunk;
                progress = (float) offset / data.length;
            }
            if (!stopped) line.drain();
        } finally {
            line.stop();
            line.close();
            synchronized (lineLock) { currentLine = null; }
        }
    }

    // ── Volume ────────────────────────────────────────────────────────────────

    private void applyGain(SourceDataLine line) {
        // Without a master gain control the volume setting has no effect on that line.
        if (!line.isControlSupported(FloatControl.Type.MASTER_GAIN)) return;
        FloatControl gain = (FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN);
        float db;
        if (volume <= 0f) {
            // log10(0) would be negative infinity, so zero maps to the quietest level.
            db = gain.getMinimum();
        } else {
            // Converts linear volume to decibels: 1.0 gives 0 dB, 0.8 about -1.94 dB, 0.5 about
            // -6.02 dB.
            db = 20f * (float) Math.log10(volume);
        }
        // Very small volumes can fall below the control's range, e.g. 0.0001 gives -80 dB, so the
        // value is clamped.
        db = Math.max(gain.getMinimum(), Math.min(gain.getMaximum(), db));
        gain.setValue(db);
    }
}
