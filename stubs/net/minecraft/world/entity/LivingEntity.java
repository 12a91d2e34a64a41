// Stand-in for Minecraft's LivingEntity (not served here): only what hexlove calls.
// Health and attributes with modifiers, hurt lowering health, effects that tick down, item use; equipment and main arm are left to Mob and Player.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private float health;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private LivingEntity lastHurtByMob;
    private boolean dead;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    /** yBodyRot, yHeadRot, swinging */
    public float f_20883_, f_20885_;
    public boolean f_20911_;
    public int hurtTime, deathTime;
    protected final RandomSource random = RandomSource.m_216327_();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        health = getMaxHealth();
    }

    /** createLivingAttributes */
    public static AttributeSupplier.Builder m_21183_() {
        return new AttributeSupplier.Builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE)
            .add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS);
    }

    @Override protected void m_8097_() {}
    @Override protected void m_7378_(CompoundTag tag) { if (tag.contains("Health")) health = tag.getFloat("Health"); }
    @Override protected void m_7380_(CompoundTag tag) { tag.putFloat("Health", health); }

    public float getYBodyRot() { return f_20883_; }
    public void setYBodyRot(float r) { f_20883_ = r; }
    public float getYHeadRot() { return f_20885_; }
    public void setYHeadRot(float r) { f_20885_ = r; }
    public boolean getSwinging() { return f_20911_; }

    // ---- attributes and health ----
    public AttributeMap getAttributes() { return attributes; }
    public AttributeInstance getAttribute(Attribute a) { return attributes.getInstance(a); }
    public AttributeInstance m_21051_(Attribute a) { return getAttribute(a); }
    public double getAttributeValue(Attribute a) { return attributes.getValue(a); }
    public double m_21133_(Attribute a) { return getAttributeValue(a); }
    public float getHealth() { return health; }
    public float m_21223_() { return getHealth(); }
    public void setHealth(float h) { health = Math.max(0, Math.min(h, getMaxHealth())); }
    public void m_21153_(float h) { setHealth(h); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public float m_21233_() { return getMaxHealth(); }
    public void heal(float amount) { if (health > 0) setHealth(health + amount); }
    public void m_5634_(float amount) { heal(amount); }
    public boolean isDeadOrDying() { return health <= 0; }
    public boolean m_21224_() { return isDeadOrDying(); }
    @Override public boolean isAlive() { return !isRemoved() && health > 0; }
    public RandomSource getRandom() { return random; }
    public RandomSource m_217043_() { return getRandom(); }

    /** hurt: lowers health by the amount; at zero the entity dies. */
    @Override public boolean m_6469_(DamageSource source, float amount) {
        if (level().isClientSide || isDeadOrDying() || amount <= 0) return false;
        if (dev.architectury.event.events.common.EntityEvent.LIVING_HURT.invoker().hurt(this, source, amount).isFalse()) return false;
        if (source.getEntity() instanceof LivingEntity attacker) setLastHurtByMob(attacker);
        if (source.getEntity() instanceof LivingEntity hitter) { lastHurtByMobTimestamp = f_19797_; hitter.lastHurtMob = this; hitter.lastHurtMobTimestamp = hitter.f_19797_; }
        hurtTime = 10;
        f_19864_ = true;
        setHealth(health - amount);
        if (isDeadOrDying()) die(source);
        return true;
    }
    /** die: the entity is killed and removed. */
    public void die(DamageSource source) {
        if (dead) return;
        if (dev.architectury.event.events.common.EntityEvent.LIVING_DEATH.invoker().die(this, source).isFalse()) return;
        dead = true;
        int xp = m_213860_();
        if (xp > 0 && !level().isClientSide) level().addFreshEntity(new ExperienceOrb(level(), getX(), getY(), getZ(), xp));
        m_142687_(RemovalReason.KILLED);
    }
    /** getExperienceReward: what the entity drops as experience when it dies */
    public int m_213860_() { return 0; }
    public int getExperienceReward() { return m_213860_(); }
    public void m_6667_(DamageSource source) { die(source); }
    public void kill() { m_6469_(damageSources().genericKill(), Float.MAX_VALUE); }
    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    /** dropCustomDeathLoot: the stand-in has no loot of its own. */
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {}
    /** dropEquipment: nothing to drop in the stand-in. */
    protected void m_5907_() {}
    public LivingEntity m_21188_() { return getLastHurtByMob(); }
    public void setLastHurtByMob(LivingEntity e) { lastHurtByMob = e; }
    public void m_6703_(LivingEntity e) { setLastHurtByMob(e); }
    /** knockback: pushes away from (x, z), less by knockback resistance. */
    public void m_147240_(double strength, double x, double z) {
        AttributeInstance res = getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        strength *= 1.0 - (res == null ? 0 : res.getValue());
        if (strength <= 0) return;
        net.minecraft.world.phys.Vec3 push = new net.minecraft.world.phys.Vec3(x, 0, z).normalize().scale(strength);
        net.minecraft.world.phys.Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x / 2 - push.x, onGround() ? Math.min(0.4, v.y / 2 + strength) : v.y, v.z / 2 - push.z);
        f_19864_ = true;
    }
    public void knockback(double strength, double x, double z) { m_147240_(strength, x, z); }

    // ---- effects ----
    public boolean addEffect(MobEffectInstance e) {
        if (!m_7301_(e)) return false;
        MobEffectInstance old = activeEffects.get(e.getEffect());
        if (old == null || e.getAmplifier() > old.getAmplifier()) e.getEffect().addAttributeModifiers(this, attributes, e.getAmplifier());
        if (old == null) { activeEffects.put(e.getEffect(), e); return true; }
        return old.update(e);
    }
    public boolean m_7292_(MobEffectInstance e) { return addEffect(e); }
    public boolean hasEffect(MobEffect e) { return activeEffects.containsKey(e); }
    public boolean m_21023_(MobEffect e) { return hasEffect(e); }
    public MobEffectInstance getEffect(MobEffect e) { return activeEffects.get(e); }
    public MobEffectInstance m_21124_(MobEffect e) { return getEffect(e); }
    public boolean removeEffect(MobEffect e) { MobEffectInstance i = activeEffects.remove(e); if (i != null) e.removeAttributeModifiers(this, attributes, i.getAmplifier()); return i != null; }
    public boolean m_21195_(MobEffect e) { return removeEffect(e); }
    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }
    public Collection<MobEffectInstance> m_21220_() { return getActiveEffects(); }
    protected void tickEffects() { activeEffects.values().removeIf(i -> !i.tick(this)); }

    // ---- equipment and item use ----
    public abstract Iterable<ItemStack> getArmorSlots();
    public abstract ItemStack getItemBySlot(EquipmentSlot slot);
    public ItemStack m_6844_(EquipmentSlot slot) { return getItemBySlot(slot); }
    public abstract void setItemSlot(EquipmentSlot slot, ItemStack stack);
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { setItemSlot(slot, stack); }
    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public ItemStack m_21120_(InteractionHand hand) { return getItemInHand(hand); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public void m_21008_(InteractionHand hand, ItemStack stack) { setItemInHand(hand, stack); }
    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public ItemStack m_21205_() { return getMainHandItem(); }
    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }
    public ItemStack m_21206_() { return getOffhandItem(); }
    public boolean isUsingItem() { return !useItem.isEmpty() && useItemRemaining > 0; }
    public boolean m_6117_() { return isUsingItem(); }
    public ItemStack getUseItem() { return useItem; }
    public ItemStack m_21211_() { return getUseItem(); }
    public int getUseItemRemainingTicks() { return useItemRemaining; }
    public int m_21212_() { return getUseItemRemainingTicks(); }

    @Override public void tick() {
        super.tick();
        if (!level().isClientSide) tickEffects();
        if (hurtTime > 0) hurtTime--;
        updatingUsingItem();
        m_8107_();
    }
    /** getMobType */
    public MobType m_6336_() { return MobType.UNDEFINED; }
    public MobType getMobType() { return m_6336_(); }
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    /** startUsingItem: begins using the stack in [hand] for its use duration (mixins target this name). */
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack; useItemRemaining = stack.getUseDuration(); usedHand = hand;
    }
    public void startUsingItem(InteractionHand hand) { m_6672_(hand); }
    public InteractionHand getUsedItemHand() { return usedHand; }
    /** Each tick while using: the item's use tick runs with the remaining count; at zero the use completes. */
    protected void updatingUsingItem() {
        if (!isUsingItem()) return;
        if (getItemInHand(usedHand) != useItem) { stopUsingItem(); return; }
        useItem.getItem().m_5929_(level(), this, useItem, useItemRemaining);
        if (--useItemRemaining == 0 && !level().isClientSide) completeUsingItem();
    }
    protected void completeUsingItem() {
        ItemStack used = useItem;
        ItemStack result = used.finishUsingItem(level(), this);
        stopUsingItem();
        if (result != used) setItemInHand(usedHand, result);
    }
    /** releaseUsing: the player lets go before the use completes. */
    public void releaseUsingItem() {
        if (isUsingItem()) useItem.getItem().m_5551_(useItem, level(), this, useItemRemaining);
        stopUsingItem();
    }
    public void m_5810_() { stopUsingItem(); }
    public void stopUsingItem() { useItem = ItemStack.EMPTY; useItemRemaining = 0; }
    /** eat: a food is eaten and one of the stack used up. */
    public ItemStack m_5584_(Level level, ItemStack food) { return eat(level, food); }
    public ItemStack eat(Level level, ItemStack food) {
        if (food.isEdible()) {
            for (net.minecraft.world.food.FoodProperties.PossibleEffect e : food.getItem().getFoodProperties().getEffects())
                addEffect(new MobEffectInstance(e.effect(), e.duration(), e.amplifier()));
            food.shrink(1);
        }
        return food;
    }
    public void swing(net.minecraft.world.InteractionHand hand) { f_20911_ = true; }
    public void m_6674_(net.minecraft.world.InteractionHand hand) { swing(hand); }
    /** Who this entity last hit and when (its tick count), and when it was last hurt by a mob. */
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp, lastHurtByMobTimestamp;
    public LivingEntity getLastHurtMob() { return lastHurtMob; }
    public LivingEntity m_21214_() { return getLastHurtMob(); }
    public int getLastHurtMobTimestamp() { return lastHurtMobTimestamp; }
    public int m_21215_() { return getLastHurtMobTimestamp(); }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }
    public int m_21213_() { return getLastHurtByMobTimestamp(); }
    public abstract HumanoidArm getMainArm();
    public HumanoidArm m_5737_() { return getMainArm(); }
    /** aiStep: run from every living entity's tick: the server's AI step, a wanted jump from the ground, then travel (mixins target these SRG names). */
    public void m_8107_() {
        if (!level().isClientSide && isAlive()) serverAiStep();
        if (jumping && onGround()) jumpFromGround();
        m_7023_(net.minecraft.world.phys.Vec3.ZERO);
    }
    private boolean jumping;
    /** serverAiStep: a mob's brain; the plain living entity has none. */
    protected void serverAiStep() {}
    public void setJumping(boolean b) { jumping = b; }
    /** jumpFromGround: the upward motion becomes the jump power. */
    protected void jumpFromGround() { net.minecraft.world.phys.Vec3 v = getDeltaMovement(); setDeltaMovement(v.x, m_6118_(), v.z); }
    /** getJumpPower */
    protected float m_6118_() { return 0.42F; }
    /** travel: carries the entity along its horizontal motion, then keeps the friction of the block under its feet (times 0.91) of
     *  that motion on the ground, 0.91 in the air. The stand-in has neither gravity nor collision, so vertical motion stays as it is. */
    public void m_7023_(net.minecraft.world.phys.Vec3 input) {
        float friction = level().getBlockState(net.minecraft.core.BlockPos.m_274561_(getX(), getY() - 0.5, getZ())).getBlock().m_49958_();
        float keep = onGround() ? friction * 0.91F : 0.91F;
        net.minecraft.world.phys.Vec3 v = getDeltaMovement();
        // Quarter-block steps that stop at the first solid block, as block collision does.
        int steps = (int) Math.ceil(Math.max(Math.abs(v.x), Math.abs(v.z)) * 4);
        double x = getX(), z = getZ();
        horizontalCollision = false;
        for (int i = 0; i < steps && !horizontalCollision; i++) {
            net.minecraft.core.BlockPos at = net.minecraft.core.BlockPos.m_274561_(x + v.x / steps, getY(), z + v.z / steps);
            if (level().getBlockState(at).m_60804_(level(), at)) horizontalCollision = true;
            else { x += v.x / steps; z += v.z / steps; }
        }
        setPos(x, getY(), z);
        if (horizontalCollision) keep = 0F;
        setDeltaMovement(v.x * keep, v.y, v.z * keep);
    }
    /** random, under its SRG name: the same source. */
    protected final RandomSource f_19796_ = random;
    /** canBeAffected: whether an effect may be applied at all; an undead body refuses regeneration and poison. */
    public boolean m_7301_(MobEffectInstance e) {
        return m_6336_() != MobType.UNDEAD || e.getEffect() != net.minecraft.world.effect.MobEffects.REGENERATION && e.getEffect() != net.minecraft.world.effect.MobEffects.POISON;
    }
    public boolean canBeAffected(MobEffectInstance e) { return m_7301_(e); }
    /** isSensitiveToWater */
    public boolean m_6126_() { return isSensitiveToWater(); }
    public boolean isSensitiveToWater() { return false; }
    private float absorption;
    public float getAbsorptionAmount() { return absorption; }
    public float m_6103_() { return getAbsorptionAmount(); }
    public void setAbsorptionAmount(float a) { absorption = Math.max(0, a); }
    /** playHurtSound: the hurt sound, if the entity has one. */
    protected void m_6677_(DamageSource source) { playHurtSound(source); }
    protected void playHurtSound(DamageSource source) { net.minecraft.sounds.SoundEvent s = m_7975_(source); if (s != null) playSound(s, 1f, 1f); }
    /** getHurtSound: the plain entity makes none. */
    protected net.minecraft.sounds.SoundEvent m_7975_(DamageSource source) { return getHurtSound(source); }
    protected net.minecraft.sounds.SoundEvent getHurtSound(DamageSource source) { return null; }
    /** handleDamageEvent: the client's side of a hit; it flashes the entity. */
    public void m_269138_(DamageSource source) { handleDamageEvent(source); }
    public void handleDamageEvent(DamageSource source) { animateHurt(0f); }
    /** animateHurt */
    public void m_6053_(float yaw) { animateHurt(yaw); }
    public void animateHurt(float yaw) { hurtTime = 10; }
    /** doPush / pushEntities: the stand-in world has no crowd pushing. */
    protected void m_7324_(Entity other) { doPush(other); }
    protected void doPush(Entity other) {}
    protected void m_6138_() { pushEntities(); }
    protected void pushEntities() {}
    /** getTicksUsingItem: ticks since the current use began, 0 when not using. */
    public int m_21252_() { return isUsingItem() ? useItem.getUseDuration() - useItemRemaining : 0; }
}
