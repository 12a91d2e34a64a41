/*
 * Opens ScrungledPatternsSave's private signature-to-entry table through PerWorldPatternAccess and
 * adds a per-save flag. The flag is a plain field that starts false on each new save object, and
 * only hexloveMarkBackfilled sets it.
 */
package io.github.zallenex.hexlove.mixin;

import at.petrak.hexcasting.api.casting.ActionRegistryEntry;
import at.petrak.hexcasting.server.ScrungledPatternsSave;
import io.github.zallenex.hexlove.world.PerWorldPatternAccess;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

/** Makes Hex Casting's per-world pattern save a {@link PerWorldPatternAccess}. */
@Mixin(ScrungledPatternsSave.class)
public abstract class MixinScrungledPatternsAccess implements PerWorldPatternAccess {
    @Shadow @Final private Map<String, ScrungledPatternsSave.PerWorldEntry> lookup;

    @Unique
    private boolean hexlove$backfilled;

    @Override
    public Map<String, ScrungledPatternsSave.PerWorldEntry> hexloveLookup() { return lookup; }

    /** Built from the forward table on each call, so it never goes stale. */
    @Override
    public Map<ResourceKey<ActionRegistryEntry>, String> hexloveReverseLookup() {
        Map<ResourceKey<ActionRegistryEntry>, String> out = new HashMap<>();
        // If two signatures hold the same action key, the one the forward map iterates last wins,
        // so the reverse map can hold fewer entries than lookup.
        lookup.forEach((signature, entry) -> out.put(entry.getKey(), signature));
        return out;
    }

    @Override
    public boolean hexloveBackfilled() { return hexlove$backfilled; }

    @Override
    public void hexloveMarkBackfilled() { hexlove$backfilled = true; }
}
