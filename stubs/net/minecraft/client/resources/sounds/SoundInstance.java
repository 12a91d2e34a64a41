// Stand-in for Minecraft's SoundInstance (not served here): only what hexlove calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
    ResourceLocation getLocation();
    float getVolume();
    float getPitch();

    enum Attenuation { NONE, LINEAR }
}
