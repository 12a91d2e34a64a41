// Stand-in for Minecraft's Slime (not served here): only what hexlove calls; a mob that moves by hopping under its own move control.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public class Slime extends Mob {
    public Slime(EntityType<? extends Slime> type, Level level) {
        super(type, level);
        moveControl = new SlimeMoveControl(this);
        // Its navigator only hands the goal to the move control, which hops along the slime's own heading.
        navigation = new PathNavigation(this) {
            @Override public void tick() { if (getTargetPos() != null) moveControl.m_6849_(getTargetPos().x, getTargetPos().y, getTargetPos().z, speed); }
        };
    }

    /** Hops toward its heading: each tick with a wanted speed it faces yRot and leaps that way. */
    static class SlimeMoveControl extends MoveControl {
        private float yRot;
        private boolean aggressive;

        SlimeMoveControl(Slime slime) { super(slime); }

        /** setDirection */
        private void m_33672_(float yRot, boolean aggressive) { this.yRot = yRot; this.aggressive = aggressive; }
        /** setWantedMovement */
        private void m_33670_(double speed) { speedModifier = speed; }

        @Override public void tick() {
            mob.setYRot(yRot);
            if (speedModifier <= 0) return;
            double r = Math.toRadians(yRot), hop = speedModifier * (aggressive ? 0.3 : 0.2);
            mob.setDeltaMovement(-Math.sin(r) * hop, 0.42, Math.cos(r) * hop);
            speedModifier = 0;
        }
    }
}
