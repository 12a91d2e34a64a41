// Stand-in for Minecraft's SoundManager (not served here): plays nothing; keeps what is playing so a test can read it.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    /** Sounds started and not yet stopped, oldest first; a one-shot sound stays until the next tick. */
    public final List<SoundInstance> playing = new ArrayList<>();

    public void play(SoundInstance sound) { playing.add(sound); }
    public void m_120367_(SoundInstance sound) { play(sound); }
    public void stop(SoundInstance sound) { playing.remove(sound); }

    /** One client tick: ticks the tickable sounds and drops those stopped and the one-shot sounds. */
    public void tick() {
        for (SoundInstance s : new ArrayList<>(playing)) if (s instanceof TickableSoundInstance t && !t.m_7801_()) t.m_7788_();
        playing.removeIf(s -> !(s instanceof TickableSoundInstance t) || t.m_7801_());
    }
}
