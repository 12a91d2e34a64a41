// Stand-in for Minecraft's GoalSelector (not served here): goals by priority; each tick stops goals that can't continue,
// starts usable goals whose flags are free or held by a lower-priority (higher number) goal, and ticks running goals.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The game's disabled control flags are absent, so no flag can be switched off for every goal.
 */
public class GoalSelector {
    private final List<WrappedGoal> available = new ArrayList<>();

    public void addGoal(int priority, Goal goal) { available.add(new WrappedGoal(priority, goal)); }
    public void m_25352_(int priority, Goal goal) { addGoal(priority, goal); }
    public void removeGoal(Goal goal) {
        available.removeIf(w -> { if (w.getGoal() != goal) return false; if (w.isRunning()) w.stop(); return true; });
    }
    public void m_25363_(Goal goal) { removeGoal(goal); }
    public void removeAllGoals(Predicate<Goal> filter) {
        available.removeIf(w -> { if (!filter.test(w.getGoal())) return false; if (w.isRunning()) w.stop(); return true; });
    }
    /**
     * A copy here, so removing from it leaves the selector unchanged; the game hands back its own
     * set.
     */
    public Set<WrappedGoal> getAvailableGoals() { return new java.util.LinkedHashSet<>(available); }
    public Set<WrappedGoal> m_148105_() { return getAvailableGoals(); }

    public void tick() {
        for (WrappedGoal w : new ArrayList<>(available)) if (w.isRunning() && !w.getGoal().m_8045_()) w.stop();
        Map<Goal.Flag, WrappedGoal> locks = new EnumMap<>(Goal.Flag.class);
        for (WrappedGoal w : available) if (w.isRunning()) for (Goal.Flag f : w.getGoal().getFlags()) locks.put(f, w);
        List<WrappedGoal> byPriority = new ArrayList<>(available);
        byPriority.sort(java.util.Comparator.comparingInt(WrappedGoal::getPriority));
        for (WrappedGoal w : byPriority) {
            if (w.isRunning()) continue;
            boolean free = w.getGoal().getFlags().stream().allMatch(f -> locks.get(f) == null
                || (locks.get(f).getPriority() > w.getPriority() && locks.get(f).getGoal().isInterruptable()));
            if (!free || !w.getGoal().m_8036_()) continue;
            for (Goal.Flag f : w.getGoal().getFlags()) { WrappedGoal held = locks.get(f); if (held != null && held.isRunning()) held.stop(); locks.put(f, w); }
            w.start();
        }
        for (WrappedGoal w : available) if (w.isRunning()) w.getGoal().m_8037_();
    }
}
