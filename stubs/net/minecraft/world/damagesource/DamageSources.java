// Stand-in for Minecraft's DamageSources (not served here): factories for the damage sources hexlove deals.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Built with no registry here, unlike Minecraft, which looks types up through registry access.
 */
public class DamageSources {
    public DamageSource generic() { return new DamageSource(DamageTypes.GENERIC); }
    public DamageSource m_269063_() { return generic(); }
    public DamageSource genericKill() { return new DamageSource(DamageTypes.GENERIC_KILL); }
    public DamageSource magic() { return new DamageSource(DamageTypes.MAGIC); }
    public DamageSource m_269425_() { return magic(); }
    public DamageSource indirectMagic(Entity direct, Entity causing) { return new DamageSource(DamageTypes.INDIRECT_MAGIC, direct, causing); }
    public DamageSource m_269104_(Entity direct, Entity causing) { return indirectMagic(direct, causing); }
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource(DamageTypes.MOB_ATTACK, mob); }
    public DamageSource m_269333_(LivingEntity mob) { return mobAttack(mob); }
    public DamageSource playerAttack(net.minecraft.world.entity.player.Player player) { return new DamageSource(DamageTypes.PLAYER_ATTACK, player); }
    public DamageSource onFire() { return new DamageSource(DamageTypes.ON_FIRE); }
    public DamageSource m_269387_() { return onFire(); }
    /** The attacker-less source hexlove's lava geyser falls back to; keyed by the SRG name hexlove calls. */
    public DamageSource m_269549_() { return new DamageSource(DamageTypes.key("m_269549_")); }
}
