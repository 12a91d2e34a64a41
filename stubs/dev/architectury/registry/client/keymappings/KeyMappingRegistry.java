// Stand-in for Architectury's KeyMappingRegistry (not served here): only what hexlove calls.
package dev.architectury.registry.client.keymappings;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

public final class KeyMappingRegistry {
    private KeyMappingRegistry() {}

    /** Adds the mapping to the client's options, as the controls screen lists them. */
    public static void register(KeyMapping mapping) { Minecraft.getInstance().options.keyMappings.add(mapping); }
}
