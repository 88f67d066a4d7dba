// Stand-in for Minecraft's sound manager (host; not the real class): keeps which sound categories
// are playing; no sound is made.
package net.minecraft;

import java.util.EnumSet;
import java.util.Set;

public class SoundManager {
    private final Set<class_3419> playing = EnumSet.noneOf(class_3419.class);

    public synchronized void play(class_3419 category) { playing.add(category); }
    public synchronized boolean isPlaying(class_3419 category) { return playing.contains(category); }

    /** Stops every sound of the category; the id (null for all) is not told apart here. */
    public synchronized void method_4875(class_2960 id, class_3419 category) {
        if (playing.remove(category)) System.out.println("[sound] stopped " + category);
    }
}
