// Stand-in for Minecraft's Player (not served here): inventory, abilities, cooldowns, game mode, messages kept in a list.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {

    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    /** Every system message the player was sent, oldest first. */
    public final List<Component> messages = new ArrayList<>();
    protected boolean creative, spectator;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        gameProfile = profile;
        uuid = profile.id();
    }

    public GameProfile getGameProfile() { return gameProfile; }
    public Inventory getInventory() { return inventory; }
    public Inventory m_150109_() { return getInventory(); }
    public Abilities getAbilities() { return abilities; }
    public Abilities m_150110_() { return getAbilities(); }
    public ItemCooldowns getCooldowns() { return cooldowns; }
    public ItemCooldowns m_36335_() { return getCooldowns(); }
    public boolean isCreative() { return creative; }
    public boolean m_7500_() { return isCreative(); }
    @Override public boolean isSpectator() { return spectator; }
    public void sendSystemMessage(Component c) { messages.add(c); }
    public void m_213846_(Component c) { sendSystemMessage(c); }
    /** addItem: into the inventory; false when it did not all fit. */
    public boolean addItem(ItemStack stack) { return inventory.add(stack); }
    public boolean m_36356_(ItemStack stack) { return addItem(stack); }

    @Override public Iterable<ItemStack> getArmorSlots() { return inventory.armor; }
    @Override public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }
    @Override public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            default -> inventory.armor.get(slot.ordinal() - 2);
        };
    }
    @Override public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            default -> inventory.armor.set(slot.ordinal() - 2, stack);
        }
    }
    /** aiStep: the living entity's, then the inventory's tick: each carried stack's inventoryTick, with its index in its part of the
     *  inventory and whether it is the selected hotbar slot. */
    @Override public void m_8107_() {
        super.m_8107_();
        for (List<ItemStack> part : List.of(inventory.items, inventory.armor, inventory.offhand))
            for (int i = 0; i < part.size(); i++) if (!part.get(i).isEmpty()) part.get(i).getItem().m_6883_(part.get(i), level(), this, i, inventory.selected == i);
    }
    @Override public void tick() { super.tick(); cooldowns.tick(); dev.architectury.event.events.common.TickEvent.PLAYER_POST.invoker().tick(this); }
    /** The open menu; the player's own inventory menu is not modelled, so null when none is open. */
    public net.minecraft.world.inventory.AbstractContainerMenu containerMenu, f_36096_;
    public int containerCounter;
    public GameProfile m_36316_() { return getGameProfile(); }
    /** Ticks spent asleep this night; 100 is deep sleep. */
    public int sleepCounter;
    public boolean isSleepingLongEnough() { return sleepCounter >= 100; }
    /** drop: throws the stack from just below the eyes along the look, as an item entity added to the level; null for an empty stack. */
    public net.minecraft.world.entity.item.ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        net.minecraft.world.entity.item.ItemEntity e = new net.minecraft.world.entity.item.ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        e.setDeltaMovement(getLookAngle().scale(0.3));
        level().addFreshEntity(e);
        return e;
    }
    public net.minecraft.world.entity.item.ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) { return drop(stack, includeThrowerName); }

    /** interactOn: right-clicks [entity]: the mods' event first, then the entity, then the held item on a living target. */
    public net.minecraft.world.InteractionResult interactOn(net.minecraft.world.entity.Entity entity, net.minecraft.world.InteractionHand hand) {
        dev.architectury.event.EventResult event = dev.architectury.event.events.common.InteractionEvent.INTERACT_ENTITY.invoker().interact(this, entity, hand);
        if (event.interruptsFurtherEvaluation()) return event.isFalse() ? net.minecraft.world.InteractionResult.FAIL : net.minecraft.world.InteractionResult.SUCCESS;
        net.minecraft.world.InteractionResult result = entity.m_6096_(this, hand);
        if (result.consumesAction() || !(entity instanceof LivingEntity living)) return result;
        ItemStack stack = getItemInHand(hand);
        return stack.isEmpty() ? result : stack.getItem().m_6880_(stack, this, living, hand);
    }
    /** useItemOn (the game mode's right-click on a block): the block's use unless sneaking with something in hand, then the held item's useOn. */
    public net.minecraft.world.InteractionResult useItemOn(net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        net.minecraft.world.level.block.state.BlockState state = level().getBlockState(hit.getBlockPos());
        if (!(isShiftKeyDown() && (!getMainHandItem().isEmpty() || !getOffhandItem().isEmpty()))) {
            net.minecraft.world.InteractionResult r = state.getBlock().m_6227_(state, level(), hit.getBlockPos(), this, hand, hit);
            if (r.consumesAction()) return r;
        }
        ItemStack stack = getItemInHand(hand);
        return stack.isEmpty() ? net.minecraft.world.InteractionResult.PASS : stack.getItem().m_6225_(new net.minecraft.world.item.context.UseOnContext(this, hand, hit));
    }
    private final net.minecraft.world.food.FoodData foodData = new net.minecraft.world.food.FoodData();
    public net.minecraft.world.food.FoodData getFoodData() { return foodData; }
    public net.minecraft.world.food.FoodData m_36324_() { return getFoodData(); }
    /** disableShield: a raised shield drops and goes on a 100-tick cooldown. */
    public void disableShield(boolean b) { getCooldowns().m_41524_(net.minecraft.world.item.Items.f_42740_, 100); stopUsingItem(); }
    public void m_36384_(boolean b) { disableShield(b); }
    /** attack: a left-click on [target]: the mods' attack event first (an interrupt cancels the hit), then the hit with the player's attack damage. */
    public void attack(net.minecraft.world.entity.Entity target) {
        if (dev.architectury.event.events.common.PlayerEvent.ATTACK_ENTITY.invoker().attack(this, level(), target, net.minecraft.world.InteractionHand.MAIN_HAND, null).interruptsFurtherEvaluation()) return;
        target.m_6469_(damageSources().playerAttack(this), (float) getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE));
    }
    public void m_5706_(net.minecraft.world.entity.Entity target) { attack(target); }
}
