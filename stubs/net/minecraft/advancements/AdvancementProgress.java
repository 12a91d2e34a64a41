// Stand-in for Minecraft's AdvancementProgress (not served here): only what hexlove calls.
package net.minecraft.advancements;

import java.util.HashSet;
import java.util.Set;

/** One player's progress on one advancement: the criteria granted so far. */
public class AdvancementProgress {
    private final Set<String> criteria;
    private final Set<String> granted = new HashSet<>();

    public AdvancementProgress(Advancement advancement) { this.criteria = advancement.getCriteria(); }

    /** grantProgress: false for an unknown or already granted criterion. */
    public boolean grantProgress(String criterion) { return criteria.contains(criterion) && granted.add(criterion); }
    public boolean isDone() { return !criteria.isEmpty() && granted.containsAll(criteria); }
    public Iterable<String> getRemainingCriteria() { Set<String> left = new HashSet<>(criteria); left.removeAll(granted); return left; }
}
