// Stand-in for Minecraft's Mob (not served here): goal and target selectors that run goals, a target, navigation that
// steps straight toward its goal, look and move controls, all within the AI step; equipment kept by slot.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector, f_21345_, targetSelector, f_21346_;
    protected PathNavigation navigation;
    protected LookControl lookControl;
    protected MoveControl moveControl;
    private LivingEntity target;
    private boolean persistenceRequired;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        goalSelector = f_21345_ = new GoalSelector();
        targetSelector = f_21346_ = new GoalSelector();
        navigation = new PathNavigation(this);
        lookControl = new LookControl(this);
        moveControl = new MoveControl(this);
        if (level != null && !level.isClientSide) registerGoals();
    }

    /** registerGoals */
    protected void m_8099_() {}
    protected void registerGoals() { m_8099_(); }

    /** createMobAttributes */
    public static AttributeSupplier.Builder m_21552_() {
        return m_21183_().add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.ATTACK_DAMAGE);
    }

    @Override public Iterable<ItemStack> getArmorSlots() { return List.of(getItemBySlot(EquipmentSlot.FEET), getItemBySlot(EquipmentSlot.LEGS), getItemBySlot(EquipmentSlot.CHEST), getItemBySlot(EquipmentSlot.HEAD)); }
    @Override public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    @Override public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    /** Right-handed: left-handed mobs are not modelled. */
    @Override public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    public PathNavigation getNavigation() { return navigation; }
    public PathNavigation m_21573_() { return getNavigation(); }
    public LookControl getLookControl() { return lookControl; }
    public LookControl m_21563_() { return getLookControl(); }
    public MoveControl getMoveControl() { return moveControl; }
    public MoveControl m_21566_() { return getMoveControl(); }
    public LivingEntity getTarget() { return target; }
    public LivingEntity m_5448_() { return getTarget(); }
    /** setTarget (the target veto mixin injects this name) */
    public void m_6710_(LivingEntity t) { target = t; }
    public void setTarget(LivingEntity t) { m_6710_(t); }
    public boolean isPersistenceRequired() { return persistenceRequired; }
    public void setPersistenceRequired() { persistenceRequired = true; }

    /** customServerAiStep */
    protected void m_8024_() {}
    /** serverAiStep, within aiStep: selectors, navigation, the mob's own AI step, then controls. */
    @Override protected void serverAiStep() {
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        m_8024_();
        moveControl.tick();
        lookControl.tick();
    }

    /** xpReward */
    protected int f_21364_;
    @Override public int m_213860_() { return f_21364_; }

    /** convertTo: a new mob of [type] takes this one's place (position, rotation, name, equipment when asked); this one is discarded. */
    public <T extends Mob> T m_21406_(EntityType<T> type, boolean transferInventory) {
        if (isRemoved()) return null;
        T mob = type.create(level());
        if (mob == null) return null;
        mob.moveTo(getX(), getY(), getZ(), getYRot(), getXRot());
        if (hasCustomName()) mob.setCustomName(getCustomName());
        if (transferInventory) for (EquipmentSlot s : EquipmentSlot.values()) mob.setItemSlot(s, getItemBySlot(s).copy());
        level().addFreshEntity(mob);
        discard();
        return mob;
    }

    @Override public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) { return m_6071_(player, hand); }
    /** mobInteract */
    protected net.minecraft.world.InteractionResult m_6071_(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) { return mobInteract(player, hand); }
    protected net.minecraft.world.InteractionResult mobInteract(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) { return net.minecraft.world.InteractionResult.PASS; }
    /** removeWhenFarAway */
    public boolean m_6785_(double distanceToClosestPlayer) { return true; }
    /** doHurtTarget: strikes the target for this mob's attack damage. */
    public boolean doHurtTarget(Entity target) { return target.m_6469_(damageSources().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE)); }
    public boolean m_7327_(Entity target) { return doHurtTarget(target); }
    /** getEquipmentSlotForItem: the stand-in has no wearable items, so everything goes in the main hand. */
    public static EquipmentSlot m_147233_(net.minecraft.world.item.ItemStack stack) { return EquipmentSlot.MAINHAND; }
    /** getMaxSpawnClusterSize */
    public int m_5792_() { return getMaxSpawnClusterSize(); }
    public int getMaxSpawnClusterSize() { return 4; }
    /** canBeLeashed */
    public boolean m_6573_(net.minecraft.world.entity.player.Player player) { return canBeLeashed(player); }
    public boolean canBeLeashed(net.minecraft.world.entity.player.Player player) { return true; }
}
