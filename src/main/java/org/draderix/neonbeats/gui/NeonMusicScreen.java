/*
 * Draws a fixed 360 by 220 neon music-player panel centred on the screen and turns mouse input
 * into calls on the shared NeonBeatsMod.PLAYER. Each render pass clears and rebuilds the button
 * list and records where the volume bar sits. The click handlers hit-test against whatever the
 * last pass stored, so input lines up with the frame last drawn. The left panel lists the playlist
 * with scrolling; the right panel holds an animated EQ, status, transport, volume and shuffle; a
 * progress bar and a row of folder and playlist buttons sit below. Pulses and the scan line are
 * timed with System.currentTimeMillis rather than the frame delta.
 */
package org.draderix.neonbeats.gui;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.draderix.neonbeats.NeonBeatsMod;
import org.draderix.neonbeats.audio.MusicPlayer;
import org.draderix.neonbeats.audio.TrackInfo;
import org.lwjgl.glfw.GLFW;

public class NeonMusicScreen extends class_437 {

    // ── Colours ────────────────────────────────────────────────────────────
    private static final int BG          = 0xF0080814;
    /**
     * Colours are packed ARGB ints with alpha in the top byte. The glow, border and slider helpers
     * keep only the low 24 bits of a colour and OR in their own alpha.
     */
    private static final int BG_PANEL    = 0xCC050510;
    private static final int BG_SEL      = 0xFF001A55;
    private static final int BG_HOV      = 0x22AAAAFF;

    private static final int CYAN        = 0xFF00FFFF;
    private static final int CYAN_MID    = 0xAA00FFFF;
    private static final int CYAN_DIM    = 0x4400FFFF;
    private static final int CYAN_GLW    = 0x18_00_FF_FF;

    private static final int PURPLE      = 0xFFCC00FF;
    private static final int PURP_DIM    = 0x88CC00FF;

    private static final int PINK        = 0xFFFF0099;
    private static final int PINK_DIM    = 0x88FF0099;

    private static final int WHITE       = 0xFFFFFFFF;
    private static final int GRAY        = 0xFF556677;
    private static final int PLAYING     = 0xFF00FFCC;
    private static final int PAUSED      = 0xFFFFDD00;

    // ── Layout ─────────────────────────────────────────────────────────────
    private static final int ARM = 8;   // bracket arm length
    private static final int THK = 2;   // bracket thickness
    private static final int W = 360, H = 220;
    /**
     * The row pitch is shared by drawing and click hit-testing, so changing it moves both
     * together.
     */
    private static final int ROW_H = 13;
    /**
     * Ten rows of 13 px give 130 px, which with the 2 px top and bottom padding fills LIST_H of
     * 134 exactly.
     */
    private static final int VISIBLE = 10;

    // List panel (left)
    private static final int LIST_X = 5;
    private static final int LIST_Y = 18;
    private static final int LIST_W = 208;
    private static final int LIST_H = 134;

    // Control panel (right)
    private static final int CTRL_X = LIST_X + LIST_W + 4;
    /**
     * CTRL_X works out to 5 + 208 + 4 = 217, which leaves 138 px; drawEq's bar width and gap
     * arithmetic fits exactly into that width.
     */
    private static final int CTRL_W = W - CTRL_X - 5;   // 138

    // ── State ──────────────────────────────────────────────────────────────
    private int px, py;
    private int scrollOffset = 0;
    private boolean draggingVol = false;
    private int volX, volY; // updated during render
    /**
     * volX, volY and volW stay at their initial zeros until the first render runs renderControls.
     */
    private int volW;

    /**
     * Fourteen EQ bars; eqBar is what is drawn and eases each frame toward eqTarget, which tickEq
     * re-rolls at most about every 110 ms.
     */
    private final float[] eqBar    = new float[14];
    private final float[] eqTarget = new float[14];
    /**
     * Wall-clock time of the last target re-roll, used by tickEq as a throttle.
     */
    private long lastEqMs = 0;

    /**
     * Cleared at the start of each render and refilled by neonBtn, so it only ever holds the
     * buttons of the latest frame.
     */
    private final ArrayList<Btn> btns = new ArrayList<>();

    /**
     * Both bar arrays start at 0.05, so the visualiser opens nearly flat instead of empty or
     * spiking.
     */
    public NeonMusicScreen() {
        super(class_2561.method_43470("NeonBeats"));
        Arrays.fill(eqBar, 0.05f);
        Arrays.fill(eqTarget, 0.05f);
    }

    @Override public boolean method_25421() { return false; }

    @Override protected void method_25426() {
        // Centres the W by H panel in field_22789 by field_22790 and resets scrolling, so a
        // reopened or resized screen starts at the top of the list.
        px = (field_22789 - W) / 2;
        py = (field_22790 - H) / 2;
        scrollOffset = 0;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Only the left button is handled here; other buttons go straight to the superclass.
        if (click.method_74245() != GLFW.GLFW_MOUSE_BUTTON_LEFT) return super.method_25402(click, doubled);
        double mx = click.comp_4798();
        double my = click.comp_4799();

        // Volume bar drag start
        if (mx >= volX && mx <= volX + volW && my >= volY - 5 && my <= volY + 11) {
            // The volume hit area reaches 5 px above and 11 px below volY, which is taller than
            // the 5 px bar, so the thin slider is easy to grab. It is checked first, so it wins
            // over anything that overlaps it.
            draggingVol = true;
            applyVolFromMouse(mx);
            return true;
        }

        // Track list click
        int lx = px + LIST_X, ly = py + LIST_Y;
        if (mx >= lx && mx <= lx + LIST_W && my >= ly && my <= ly + LIST_H) {
            // The minus 2 matches the 2 px top padding used by renderTrackList. For example, my =
            // ly + 30 gives row (30 - 2) / 13 = 2, plus scrollOffset.
            int row = Math.min(VISIBLE - 1, (int)((my - ly - 2) / ROW_H)) + scrollOffset;
            List<TrackInfo> tracks = NeonBeatsMod.PLAYER.getPlaylist();
            // Clicks on empty rows below the last track do nothing but are still consumed by the
            // return below.
            if (row >= 0 && row < tracks.size()) {
                var p = NeonBeatsMod.PLAYER;
                // Clicking the current track while it plays toggles pause, which both pauses and
                // resumes it; any other row starts that track.
                if (row == p.getCurrentIndex() && p.isPlaying()) p.togglePause();
                else p.play(row);
            }
            return true;
        }

        // Buttons
        for (Btn b : btns) {
            // Buttons are tested in the order neonBtn added them during the last render, and the
            // first hit runs its action.
            if (b.hit(mx, my)) { b.action.run(); return true; }
        }

        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        // While a drag is active the volume follows the x position even outside the bar, because
        // applyVolFromMouse clamps the result.
        if (draggingVol) { applyVolFromMouse(click.comp_4798()); return true; }
        return super.method_25403(click, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        // Cleared on every release, whatever the button, so a drag can't stick on.
        draggingVol = false;
        return super.method_25406(click);
    }

    @Override
    public boolean method_25401(double mx, double my, double hAmt, double vAmt) {
        int lx = px + LIST_X, ly = py + LIST_Y;
        if (mx >= lx && mx <= lx + LIST_W && my >= ly && my <= ly + LIST_H) {
            // The offset ranges from 0 to size - VISIBLE. For example, 25 tracks give a maximum of
            // 15, and with 10 or fewer tracks the list can't scroll at all.
            int max = Math.max(0, NeonBeatsMod.PLAYER.getPlaylist().size() - VISIBLE);
            // Only the sign of vAmt is used, so each wheel event moves exactly one row; a positive
            // amount moves toward the top.
            scrollOffset = Math.max(0, Math.min(max, scrollOffset - (int) Math.signum(vAmt)));
            return true;
        }
        return super.method_25401(mx, my, hAmt, vAmt);
    }

    private void applyVolFromMouse(double mx) {
        // Maps the x position to a fraction of the bar. With volW = 134, mx = volX + 67 gives 0.5;
        // positions left or right of the bar clamp to 0 or 1.
        float t = (float)((mx - volX) / volW);
        NeonBeatsMod.PLAYER.setVolume(Math.max(0f, Math.min(1f, t)));
    }

    // ── Render ────────────────────────────────────────────────────────────

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Clearing first ensures the hit list only holds buttons drawn in this frame.
        btns.clear();
        tickEq();

        // ── Background ────────────────────────────────────────────────────
        ctx.method_25294(px, py, px + W, py + H, BG);

        // Scan-lines
        long now = System.currentTimeMillis();
        // The 2 px scan line sweeps the panel top to bottom every 2.8 s. For example, 1400 ms into
        // a cycle gives 1400 * 220 / 2800 = 110, the middle row.
        int scanY = py + (int)((now % 2800) * H / 2800);
        ctx.method_25294(px, scanY, px + W, Math.min(scanY + 2, py + H), 0x0C00FFFF);

        // Neon border
        brackets(ctx, px, py, W, H, CYAN);
        // Outer glow (thin extra rect)
        long glowT = now % 1600;
        // A triangle wave over 1.6 s: alpha is 40 at the start of the cycle, falls to 0 at 800 ms,
        // then rises again. The low bits 0xFFFF give full green and blue, a cyan edge drawn
        // between the corner brackets.
        int glowA = (int)(Math.abs(glowT - 800) / 800f * 40);
        ctx.method_25294(px + ARM, py, px + W - ARM, py + 1, (glowA << 24) | 0xFFFF);
        ctx.method_25294(px + ARM, py + H - 1, px + W - ARM, py + H, (glowA << 24) | 0xFFFF);
        ctx.method_25294(px, py + ARM, px + 1, py + H - ARM, (glowA << 24) | 0xFFFF);
        ctx.method_25294(px + W - 1, py + ARM, px + W, py + H - ARM, (glowA << 24) | 0xFFFF);

        // Title
        String title = "N E O N B E A T S";
        // The title is centred by measured width, so changing the text keeps it centred.
        int tw = field_22793.method_1727(title);
        ctx.method_51439(field_22793, class_2561.method_43470(title),
                px + (W - tw) / 2, py + 4, CYAN, false);

        // Separator under title
        ctx.method_25294(px + ARM + THK, py + 14, px + W - ARM - THK, py + 15, CYAN_MID);
        // Vertical divider
        ctx.method_25294(px + CTRL_X - THK, py + LIST_Y - 2, px + CTRL_X - 1, py + H - 16, CYAN_DIM);

        // ── Track list ────────────────────────────────────────────────────
        renderTrackList(ctx, mouseX, mouseY);

        // ── Controls ──────────────────────────────────────────────────────
        renderControls(ctx, mouseX, mouseY);

        // ── Progress bar ──────────────────────────────────────────────────
        renderProgress(ctx);

        // ── Bottom bar ────────────────────────────────────────────────────
        renderBottom(ctx, mouseX, mouseY);
    }

    // ── Track list ────────────────────────────────────────────────────────

    private void renderTrackList(class_332 ctx, int mx, int my) {
        int lx = px + LIST_X, ly = py + LIST_Y;
        ctx.method_25294(lx, ly, lx + LIST_W, ly + LIST_H, BG_PANEL);

        var tracks = NeonBeatsMod.PLAYER.getPlaylist();
        int cur = NeonBeatsMod.PLAYER.getCurrentIndex();

        for (int i = 0; i < VISIBLE; i++) {
            // Row i shows the track at i + scrollOffset; the loop stops early once it runs past
            // the end of the playlist.
            int idx = i + scrollOffset;
            if (idx >= tracks.size()) break;
            int rowY = ly + 2 + i * ROW_H;

            boolean isNowPlaying = (idx == cur);
            boolean hov = mx >= lx && mx <= lx + LIST_W && my >= rowY && my < rowY + ROW_H;

            // Row background
            if (isNowPlaying)
                ctx.method_25294(lx, rowY, lx + LIST_W, rowY + ROW_H - 1, BG_SEL);
            else if (hov)
                ctx.method_25294(lx, rowY, lx + LIST_W, rowY + ROW_H - 1, BG_HOV);

            // Left accent bar for current
            if (isNowPlaying) {
                // The pulse swings alpha between about 127 and 255 over 900 ms, peaking at 450 ms,
                // and keeps only the RGB of the playing or paused colour.
                int barColor = NeonBeatsMod.PLAYER.isPaused() ? PAUSED : PLAYING;
                // pulse
                long p = System.currentTimeMillis() % 900;
                int a = 255 - (int)(Math.abs(p - 450) / 450f * 128);
                ctx.method_25294(lx, rowY, lx + THK, rowY + ROW_H - 1, (a << 24) | (barColor & 0xFFFFFF));
            }

            // Index
            String num = String.format("%02d", idx + 1);
            ctx.method_51439(field_22793, class_2561.method_43470(num),
                    lx + 4, rowY + 2, GRAY, false);

            // Name
            String name = tracks.get(idx).displayName();
            int maxW = LIST_W - 28;
            if (field_22793.method_1727(name) > maxW) {
                // Characters are dropped until the name plus ".." fits in 180 px, but at least one
                // character is kept even if it still overflows.
                while (name.length() > 1 && field_22793.method_1727(name + "..") > maxW)
                    name = name.substring(0, name.length() - 1);
                name += "..";
            }
            // Colour priority is current track, then hovered row, then the default pale blue.
            int nameCol = isNowPlaying ? PLAYING : (hov ? WHITE : 0xFFCCCCFF);
            ctx.method_51439(field_22793, class_2561.method_43470(name),
                    lx + 22, rowY + 2, nameCol, false);
        }

        // Scrollbar
        if (tracks.size() > VISIBLE) {
            // The thumb height is proportional to the visible fraction, with a minimum of 8 px.
            // With 20 tracks it is 134 * 10 / 20 = 67, and at the maximum offset of 10 it starts
            // at ly + 2 + 0.5 * 130 = ly + 67.
            int barH = Math.max(8, LIST_H * VISIBLE / tracks.size());
            int barY = ly + 2 + (int)((scrollOffset / (float) tracks.size()) * (LIST_H - 4));
            ctx.method_25294(lx + LIST_W - 2, ly + 2, lx + LIST_W, ly + LIST_H - 2, CYAN_DIM);
            ctx.method_25294(lx + LIST_W - 2, barY, lx + LIST_W, barY + barH, CYAN_MID);
        }

        // Empty state
        if (tracks.isEmpty()) {
            String l1 = "Drop files in:";
            String l2 = ".minecraft/neonbeats-music/";
            String l3 = "then press SCAN";
            ctx.method_51439(field_22793, class_2561.method_43470(l1),
                    lx + (LIST_W - field_22793.method_1727(l1)) / 2, ly + LIST_H/2 - 12, GRAY, false);
            ctx.method_51439(field_22793, class_2561.method_43470(l2),
                    lx + (LIST_W - field_22793.method_1727(l2)) / 2, ly + LIST_H/2 - 2, CYAN, false);
            ctx.method_51439(field_22793, class_2561.method_43470(l3),
                    lx + (LIST_W - field_22793.method_1727(l3)) / 2, ly + LIST_H/2 + 8, CYAN_MID, false);
        }
    }

    // ── Controls ──────────────────────────────────────────────────────────

    private void renderControls(class_332 ctx, int mx, int my) {
        MusicPlayer p = NeonBeatsMod.PLAYER;
        int cx = px + CTRL_X;
        int cy = py + LIST_Y;

        // EQ visualiser
        drawEq(ctx, cx, cy, CTRL_W, 30);
        // cy is a running cursor down the right panel; each section advances it by its height plus
        // spacing, so reordering sections means moving these increments too.
        cy += 34;

        // Status
        boolean playing = p.isPlaying();
        boolean paused = p.isPaused();
        // Paused is treated as a sub-state of playing, so three labels are possible: playing,
        // paused and stopped.
        String status = playing
                ? (paused ? "\u275A\u275A  PAUSED" : "\u25B6  PLAYING")
                : "\u25A0  STOPPED";
        int statCol = playing ? (paused ? PAUSED : PLAYING) : GRAY;
        ctx.method_25294(cx, cy, cx + CTRL_W, cy + 11, 0x22000000);
        ctx.method_51439(field_22793, class_2561.method_43470(status),
                cx + (CTRL_W - field_22793.method_1727(status)) / 2, cy + 1, statCol, false);
        cy += 15;

        // Transport buttons: previous, play/pause, next
        int bW = 30, bH = 15, gap = 4;
        int totalBW = bW * 3 + gap * 2;
        // The three 30 px buttons and two 4 px gaps total 98 px, so bx0 sits 20 px into the 138 px
        // panel.
        int bx0 = cx + (CTRL_W - totalBW) / 2;

        neonBtn(ctx, mx, my, bx0, cy, bW, bH, "<<", CYAN, p::previous);

        String playLabel = (playing && !paused) ? "||" : "> ";
        int playColor = (playing && !paused) ? PINK : PLAYING;
        // The lambda captures the playing flag as it was at render time. It does nothing on an
        // empty playlist and clamps a negative current index to 0 before starting playback.
        neonBtn(ctx, mx, my, bx0 + bW + gap, cy, bW, bH, playLabel, playColor, () -> {
            if (p.getPlaylist().isEmpty()) return;
            if (!playing) p.play(Math.max(0, p.getCurrentIndex()));
            else          p.togglePause();
        });

        neonBtn(ctx, mx, my, bx0 + (bW + gap) * 2, cy, bW, bH, ">>", CYAN, p::next);
        cy += bH + 8;

        // Volume
        String volStr = (int)(p.getVolume() * 100) + "%";
        // The percentage truncates rather than rounds, so a volume of 0.999 shows 99%.
        ctx.method_51439(field_22793, class_2561.method_43470("VOL"), cx, cy + 1, GRAY, false);
        ctx.method_51439(field_22793, class_2561.method_43470(volStr),
                cx + CTRL_W - field_22793.method_1727(volStr), cy + 1, CYAN, false);
        cy += 11;
        // These are written here so that the next click and drag use the slider's real on-screen
        // position.
        volX = cx + 2;
        volY = cy + 3;
        volW = CTRL_W - 4;
        drawSlider(ctx, volX, volY, volW, p.getVolume(), CYAN);
        cy += 14;

        // Shuffle toggle
        boolean shuf = p.isShuffle();
        // The label and colour reflect the shuffle state read this frame; the click toggles it
        // through the player.
        neonBtn(ctx, mx, my, cx + 40, cy, 58, 12,
                shuf ? "SHUF: ON" : "SHUF: OFF",
                shuf ? PURPLE : GRAY, p::toggleShuffle);
        cy += 18;

        // Track counter
        int total = p.getPlaylist().size();
        int idx   = p.getCurrentIndex();
        // The counter shows one-based positions, using the current index as reported by the
        // player.
        String counter = total == 0 ? "-- / --" : (idx + 1) + " / " + total;
        ctx.method_51439(field_22793, class_2561.method_43470(counter),
                cx + (CTRL_W - field_22793.method_1727(counter)) / 2, cy, GRAY, false);
    }

    // ── Progress bar ──────────────────────────────────────────────────────

    private void renderProgress(class_332 ctx) {
        float prog = NeonBeatsMod.PLAYER.getProgress();
        // The bar spans the full panel width minus margins, 350 px, and sits 42 px above the
        // bottom edge.
        int bx = px + LIST_X, by = py + H - 42;
        int bw = W - LIST_X * 2, bh = 5;

        // Track
        ctx.method_25294(bx,     by - 1, bx + bw,     by,          CYAN_DIM);
        ctx.method_25294(bx,     by,     bx + bw,     by + bh,     0xFF050510);
        ctx.method_25294(bx,     by + bh,bx + bw,     by + bh + 1, CYAN_DIM);

        // Fill
        int filled = (int)(prog * bw);
        // Fill is drawn only beyond 1 px. The head glow spans filled - 3 to filled + 1, so at 50%
        // progress it covers 172 to 176 px.
        if (filled > 1) {
            ctx.method_25294(bx, by, bx + filled, by + bh, CYAN);
            // Glow at head
            ctx.method_25294(bx + filled - 3, by - 1, bx + filled + 1, by + bh + 1, CYAN_MID);
        }

        // Percent label
        String pStr = (int)(prog * 100) + "%";
        // The percent label is right-aligned above the bar and truncated to a whole number like
        // the volume.
        ctx.method_51439(field_22793, class_2561.method_43470(pStr),
                bx + bw - field_22793.method_1727(pStr), by - 10, GRAY, false);
    }

    // ── Bottom bar ────────────────────────────────────────────────────────

    private void renderBottom(class_332 ctx, int mx, int my) {
        int by = py + H - 30;
        int bx = px + LIST_X;

        // Divider
        ctx.method_25294(px + ARM + THK, by - 4, px + W - ARM - THK, by - 3, CYAN_DIM);

        // Buttons are laid out at fixed offsets of 0, 76, 120 and 172 px along the bottom row,
        // with CLOSE anchored to the right edge.
        neonBtn(ctx, mx, my, bx,        by, 72, 14, "OPEN FOLDER", CYAN,   this::openMusicFolder);
        neonBtn(ctx, mx, my, bx + 76,   by, 40, 14, "SCAN",        PLAYING, this::scanMusicFolder);
        // Scrolling is reset along with the playlist so the offset can't point past an emptied
        // list.
        neonBtn(ctx, mx, my, bx + 120,  by, 48, 14, "CLEAR",       PURPLE, () -> {
            NeonBeatsMod.PLAYER.clearPlaylist();
            scrollOffset = 0;
        });
        neonBtn(ctx, mx, my, bx + 172,  by, 40, 14, "STOP",        PINK,   NeonBeatsMod.PLAYER::stop);
        neonBtn(ctx, mx, my, px + W - 52, by, 47, 14, "CLOSE",     GRAY,   this::method_25419);

        // Now playing line, cut to fit the panel width
        String nowLabel = "NOW PLAYING: ";
        var tracks = NeonBeatsMod.PLAYER.getPlaylist();
        int ci = NeonBeatsMod.PLAYER.getCurrentIndex();
        // Falls back to "---" when the current index is out of range, such as before anything has
        // played.
        String trackName = (ci >= 0 && ci < tracks.size())
                ? tracks.get(ci).displayName().toUpperCase() : "---";
        String full = nowLabel + trackName;
        int maxW = W - LIST_X * 2;
        // Trims one character at a time until the line fits 350 px, but always keeps the label and
        // at least one character of the name. No ellipsis is added.
        while (field_22793.method_1727(full) > maxW && full.length() > nowLabel.length() + 1)
            full = full.substring(0, full.length() - 1);
        ctx.method_51439(field_22793, class_2561.method_43470(full), bx, by + 18, PLAYING, false);
    }

    // ── Widget helpers ────────────────────────────────────────────────────

    /** Neon-outlined button. */
    private void neonBtn(class_332 ctx, int mx, int my, int x, int y, int w, int h,
                         String label, int color, Runnable action) {
        // Hover uses the same inclusive bounds as Btn.hit, so what lights up matches what a click
        // triggers.
        boolean hov = mx >= x && mx <= x + w && my >= y && my <= y + h;

        // Glow on hover
        if (hov) ctx.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, 0x30_000000 | (color & 0xFFFFFF));

        // Fill
        ctx.method_25294(x, y, x + w, y + h, 0xFF080818);

        // Border
        int bc = hov ? color : (0x99_000000 | (color & 0xFFFFFF));
        // The border is four 1 px rectangles on the inner edge: fully opaque when hovered, and at
        // alpha 0x99 otherwise.
        ctx.method_25294(x,         y,         x + w,     y + 1,     bc);
        ctx.method_25294(x,         y + h - 1, x + w,     y + h,     bc);
        ctx.method_25294(x,         y,         x + 1,     y + h,     bc);
        ctx.method_25294(x + w - 1, y,         x + w,     y + h,     bc);

        // Label
        int lx = x + (w - field_22793.method_1727(label)) / 2;
        // Centres text 8 px tall. For example, h = 15 gives a 3 px offset.
        int ly = y + (h - 8) / 2;
        ctx.method_51439(field_22793, class_2561.method_43470(label), lx, ly,
                hov ? WHITE : color, false);

        // Registering while drawing means a button exists for clicks only if it was drawn in the
        // last frame.
        btns.add(new Btn(x, y, w, h, action));
    }

    private void drawSlider(class_332 ctx, int x, int y, int w, float value, int color) {
        ctx.method_25294(x, y - 1, x + w, y,     0x88_000000 | (color & 0xFFFFFF));
        ctx.method_25294(x, y,     x + w, y + 4, 0xFF050510);
        ctx.method_25294(x, y + 4, x + w, y + 5, 0x88_000000 | (color & 0xFFFFFF));
        // The fill width is value times width, truncated. The 5 by 8 px handle is drawn even at 0,
        // straddling the left end.
        int filled = (int)(value * w);
        if (filled > 0) ctx.method_25294(x, y, x + filled, y + 4, 0xAA_000000 | (color & 0xFFFFFF));
        int hx = x + filled;
        ctx.method_25294(hx - 2, y - 2, hx + 3, y + 6, color);
    }

    private void drawEq(class_332 ctx, int x, int y, int w, int h) {
        int n = eqBar.length;
        // With 14 bars in 138 px, barW = 125 / 14 = 8 and gap = 26 / 13 = 2, so 14 * 8 + 13 * 2 =
        // 138 fills the width exactly.
        int barW = Math.max(1, (w - n + 1) / n);
        int gap  = Math.max(1, (w - barW * n) / Math.max(1, n - 1));
        for (int i = 0; i < n; i++) {
            float t    = eqBar[i];
            // Bars are at least 2 px tall and grow upward from the bottom edge of the box.
            int barH   = Math.max(2, (int)(t * h));
            int bx     = x + i * (barW + gap);
            int by     = y + h - barH;
            // Colour bands by height: above 0.75 pink, above 0.45 purple, otherwise cyan.
            int col    = t > 0.75f ? PINK : t > 0.45f ? PURPLE : CYAN;
            ctx.method_25294(bx, by, bx + barW, y + h, col);
        }
    }

    /**
     * Draws L-shaped corners only, each two ARM by THK rectangles, leaving the edges between them
     * for the glow lines.
     */
    private void brackets(class_332 ctx, int x, int y, int w, int h, int color) {
        // Top-left
        ctx.method_25294(x,           y,           x + ARM,         y + THK,       color);
        ctx.method_25294(x,           y,           x + THK,         y + ARM,       color);
        // Top-right
        ctx.method_25294(x + w - ARM, y,           x + w,           y + THK,       color);
        ctx.method_25294(x + w - THK, y,           x + w,           y + ARM,       color);
        // Bottom-left
        ctx.method_25294(x,           y + h - THK, x + ARM,         y + h,         color);
        ctx.method_25294(x,           y + h - ARM, x + THK,         y + h,         color);
        // Bottom-right
        ctx.method_25294(x + w - ARM, y + h - THK, x + w,           y + h,         color);
        ctx.method_25294(x + w - THK, y + h - ARM, x + w,           y + h,         color);
    }

    // ── EQ tick ───────────────────────────────────────────────────────────

    private void tickEq() {
        long now = System.currentTimeMillis();
        // Targets are re-rolled only after more than 110 ms, which limits how often the bars jump
        // regardless of frame rate.
        if (now - lastEqMs > 110) {
            lastEqMs = now;
            var p = NeonBeatsMod.PLAYER;
            boolean active = p.isPlaying() && !p.isPaused();
            for (int i = 0; i < eqTarget.length; i++) {
                // While audio is active, each target is a random height from 0.08 to 0.88.
                // Otherwise targets fall by 0.12 per tick to a floor of 0.04, so the bars settle
                // instead of snapping flat.
                eqTarget[i] = active
                        ? (float)(Math.random() * 0.8 + 0.08)
                        : Math.max(0.04f, eqTarget[i] - 0.12f);
            }
        }
        // Each frame closes 28% of the gap to the target. This runs per render, so the easing
        // speed depends on frame rate.
        for (int i = 0; i < eqBar.length; i++)
            eqBar[i] += (eqTarget[i] - eqBar[i]) * 0.28f;
    }

    // ── IO helpers ────────────────────────────────────────────────────────

    private void openMusicFolder() {
        try {
            Path folder = NeonBeatsMod.getMusicFolder();
            // Launches explorer.exe on the folder's absolute path; if starting the process throws
            // IOException, nothing happens.
            new ProcessBuilder("explorer.exe", folder.toAbsolutePath().toString()).start();
        } catch (IOException ignored) {}
    }

    private void scanMusicFolder() {
        Path folder = NeonBeatsMod.getMusicFolder();
        // The listing holds the folder open until closed, so it is closed after each scan.
        try (Stream<Path> files = Files.list(folder)) {
            files
                    .filter(p -> {
                        // Extensions are matched on the lowercased name, so ".MP3" is accepted as
                        // well as ".mp3".
                        String n = p.getFileName().toString().toLowerCase();
                        return n.endsWith(".mp3") || n.endsWith(".ogg") || n.endsWith(".wav");
                    })
                    .sorted()
                    .forEach(p -> {
                        // Skips files whose path is already in the playlist, so repeated scans add
                        // only new files. Each check walks the whole playlist.
                        boolean exists = NeonBeatsMod.PLAYER.getPlaylist().stream()
                                .anyMatch(t -> t.path().equals(p));
                        if (!exists) {
                            // Strips only the last extension. For example, "mix.v2.ogg" becomes
                            // "mix.v2".
                            String name = p.getFileName().toString()
                                           .replaceFirst("\\.[^.]+$", "");
                            NeonBeatsMod.PLAYER.addTrack(new TrackInfo(p, name));
                        }
                    });
        } catch (IOException ignored) {}
    }

    // ── Btn record ────────────────────────────────────────────────────────

    private record Btn(int x, int y, int w, int h, Runnable action) {
        /**
         * Both edges are inclusive, so a button's clickable area is one pixel wider and taller
         * than its drawn size.
         */
        boolean hit(double mx, double my) {
            return mx >= x && mx <= x + w && my >= y && my <= y + h;
        }
    }
}
