// Stand-in for Minecraft's Abilities (not served here): a player's flags.
package net.minecraft.world.entity.player;

/**
 * Only two flags; Minecraft's abilities also hold flying, building and speeds.
 */
public class Abilities {
    /** invulnerable, instabuild */
    public boolean f_35934_, f_35937_;

    public boolean getInvulnerable() { return f_35934_; }
    public void setInvulnerable(boolean b) { f_35934_ = b; }
    public boolean getInstabuild() { return f_35937_; }
    public void setInstabuild(boolean b) { f_35937_ = b; }
}
