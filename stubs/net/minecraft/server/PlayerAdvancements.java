// Stand-in for Minecraft's PlayerAdvancements (not served here): only what hexlove calls.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;

/** One player's progress on every advancement they have started. */
public class PlayerAdvancements {
    private final Map<Advancement, AdvancementProgress> progress = new HashMap<>();

    public AdvancementProgress getOrStartProgress(Advancement advancement) { return progress.computeIfAbsent(advancement, AdvancementProgress::new); }

    /** award: grants one criterion; true when it was newly granted. */
    public boolean award(Advancement advancement, String criterion) { return getOrStartProgress(advancement).grantProgress(criterion); }
}
