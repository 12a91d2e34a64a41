// Stand-in for Minecraft's WrappedGoal (not served here): a goal with its priority and running state.
package net.minecraft.world.entity.ai.goal;

/**
 * Not a Goal subclass here, unlike the game's WrappedGoal.
 */
public class WrappedGoal {
    private final int priority;
    private final Goal goal;
    private boolean running;

    public WrappedGoal(int priority, Goal goal) { this.priority = priority; this.goal = goal; }

    public int getPriority() { return priority; }
    public Goal getGoal() { return goal; }
    public boolean isRunning() { return running; }
    void start() { running = true; goal.m_8056_(); }
    void stop() { running = false; goal.m_8041_(); }
}
