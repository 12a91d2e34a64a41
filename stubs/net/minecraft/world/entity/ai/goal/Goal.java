// Stand-in for Minecraft's Goal (not served here): the SRG methods are what the goal selector calls; each defaults to the Mojang name.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    /**
     * This returns false by default here; in the game canUse is abstract, so every goal must
     * define it.
     */
    public boolean canUse() { return false; }
    /** canUse */
    public boolean m_8036_() { return canUse(); }
    public boolean canContinueToUse() { return m_8036_(); }
    /** canContinueToUse */
    public boolean m_8045_() { return canContinueToUse(); }
    public void start() {}
    /** start */
    public void m_8056_() { start(); }
    public void stop() {}
    /** stop */
    public void m_8041_() { stop(); }
    public void tick() {}
    /** tick */
    public void m_8037_() { tick(); }
    public boolean isInterruptable() { return true; }
    public boolean requiresUpdateEveryTick() { return false; }

    public void setFlags(EnumSet<Flag> f) { flags.clear(); flags.addAll(f); }
    public void m_7021_(EnumSet<Flag> f) { setFlags(f); }
    public EnumSet<Flag> getFlags() { return flags; }

    public enum Flag { MOVE, LOOK, JUMP, TARGET }
}
