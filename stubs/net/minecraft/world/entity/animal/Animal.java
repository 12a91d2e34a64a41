// Stand-in for Minecraft's Animal (not served here): love time for breeding.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Animal extends AgeableMob {
    protected int inLoveTime;

    protected Animal(EntityType<? extends Animal> type, Level level) { super(type, level); }

    public int getInLoveTime() { return inLoveTime; }
    public void setInLoveTime(int t) { inLoveTime = t; }
    public boolean isInLove() { return inLoveTime > 0; }
    @Override public void tick() { super.tick(); if (inLoveTime > 0) inLoveTime--; }
    public void m_27601_(int t) { setInLoveTime(t); }

    /** isFood: what it eats to fall in love; wheat unless a kind says otherwise. */
    public boolean m_6898_(net.minecraft.world.item.ItemStack stack) { return stack.is(net.minecraft.world.item.Items.f_42405_); }
    public boolean isFood(net.minecraft.world.item.ItemStack stack) { return m_6898_(stack); }
    /** Fed its food while grown and not in love, it eats one and falls in love. */
    @Override protected net.minecraft.world.InteractionResult mobInteract(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        net.minecraft.world.item.ItemStack stack = player.getItemInHand(hand);
        // The game also ages a fed baby up and records the feeding player as the cause of love.
        if (!m_6898_(stack) || getAge() != 0 || isInLove()) return super.mobInteract(player, hand);
        if (!player.isCreative()) stack.shrink(1);
        setInLoveTime(600);
        return net.minecraft.world.InteractionResult.sidedSuccess(level().isClientSide);
    }
}
