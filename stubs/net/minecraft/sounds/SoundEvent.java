// Stand-in for Minecraft's SoundEvent (not served here): a sound id.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvent {
    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location) { this.location = location; }

    /** createVariableRangeEvent */
    public static SoundEvent m_262824_(ResourceLocation id) { return new SoundEvent(id); }
    public static SoundEvent createVariableRangeEvent(ResourceLocation id) { return m_262824_(id); }

    public ResourceLocation getLocation() { return location; }
    public ResourceLocation m_11660_() { return getLocation(); }

    @Override public String toString() { return "SoundEvent[" + location + "]"; }
}
