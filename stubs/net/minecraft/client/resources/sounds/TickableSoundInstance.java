// Stand-in for Minecraft's TickableSoundInstance (not served here): only what hexlove calls.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    /** isStopped */
    boolean m_7801_();
    default boolean isStopped() { return m_7801_(); }
    /** tick */
    void m_7788_();
}
