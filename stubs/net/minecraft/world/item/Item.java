// Stand-in for Minecraft's Item (not served here): only what hexlove calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    private final int maxStackSize;

    public Item(Properties properties) { this.maxStackSize = properties.maxStackSize; this.foodProperties = properties.food; }

    @Override public Item m_5456_() { return this; }
    public int getMaxStackSize() { return maxStackSize; }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }
    /** getName */
    public Component m_7626_(ItemStack stack) { return Component.m_237115_(getDescriptionId()); }

    @Override public String toString() { ResourceLocation id = BuiltInRegistries.ITEM.getKey(this); return id == null ? "unregistered item" : id.getPath(); }

    public static class Properties {
        int maxStackSize = 64;

        /** stacksTo */
        public Properties m_41487_(int size) { maxStackSize = size; return this; }
        public Properties stacksTo(int size) { return m_41487_(size); }
        net.minecraft.world.food.FoodProperties food;
        /** food */
        public Properties m_41489_(net.minecraft.world.food.FoodProperties food) { this.food = food; return this; }
        public Properties food(net.minecraft.world.food.FoodProperties food) { return m_41489_(food); }
    }
    private net.minecraft.world.food.FoodProperties foodProperties;
    public boolean isEdible() { return foodProperties() != null; }
    public boolean m_41472_() { return isEdible(); }
    public net.minecraft.world.food.FoodProperties getFoodProperties() { return foodProperties(); }
    public net.minecraft.world.food.FoodProperties m_41473_() { return getFoodProperties(); }
    private net.minecraft.world.food.FoodProperties foodProperties() { return foodProperties; }

    // The host calls the SRG names; each default runs the Mojang-named member, which an item may override.
    public net.minecraft.world.InteractionResultHolder<ItemStack> m_7203_(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) { return use(level, player, hand); }
    public net.minecraft.world.InteractionResultHolder<ItemStack> use(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!isEdible()) return net.minecraft.world.InteractionResultHolder.pass(stack);
        // Minecraft's use first checks that the player can eat (hungry, or food that may always be
        // eaten) and fails otherwise; this starts using any edible item.
        player.m_6672_(hand);
        return net.minecraft.world.InteractionResultHolder.consume(stack);
    }
    public void m_5929_(net.minecraft.world.level.Level level, net.minecraft.world.entity.LivingEntity entity, ItemStack stack, int remainingUseDuration) { onUseTick(level, entity, stack, remainingUseDuration); }
    public void onUseTick(net.minecraft.world.level.Level level, net.minecraft.world.entity.LivingEntity entity, ItemStack stack, int remainingUseDuration) {}
    public void m_5551_(ItemStack stack, net.minecraft.world.level.Level level, net.minecraft.world.entity.LivingEntity entity, int timeLeft) { releaseUsing(stack, level, entity, timeLeft); }
    public void releaseUsing(ItemStack stack, net.minecraft.world.level.Level level, net.minecraft.world.entity.LivingEntity entity, int timeLeft) {}
    public ItemStack m_5922_(ItemStack stack, net.minecraft.world.level.Level level, net.minecraft.world.entity.LivingEntity entity) { return finishUsingItem(stack, level, entity); }
    public ItemStack finishUsingItem(ItemStack stack, net.minecraft.world.level.Level level, net.minecraft.world.entity.LivingEntity entity) { return isEdible() ? entity.eat(level, stack) : stack; }
    public int m_8105_(ItemStack stack) { return getUseDuration(stack); }
    /**
     * Minecraft's gives fast food 16 ticks; every food takes 32 here.
     */
    public int getUseDuration(ItemStack stack) { return isEdible() ? 32 : 0; }
    public UseAnim m_6164_(ItemStack stack) { return getUseAnimation(stack); }
    public UseAnim getUseAnimation(ItemStack stack) { return isEdible() ? UseAnim.EAT : UseAnim.NONE; }
    public boolean m_142522_(ItemStack stack) { return isBarVisible(stack); }
    /**
     * Always false, and the width and colour below are fixed at 13 and white; Minecraft's show a
     * damaged item's durability through these three.
     */
    public boolean isBarVisible(ItemStack stack) { return false; }
    public int m_142158_(ItemStack stack) { return getBarWidth(stack); }
    public int getBarWidth(ItemStack stack) { return 13; }
    public int m_142159_(ItemStack stack) { return getBarColor(stack); }
    public int getBarColor(ItemStack stack) { return 0xFFFFFF; }
    public void m_7373_(ItemStack stack, net.minecraft.world.level.Level level, java.util.List<Component> tooltip, TooltipFlag flag) { appendHoverText(stack, level, tooltip, flag); }
    public void appendHoverText(ItemStack stack, net.minecraft.world.level.Level level, java.util.List<Component> tooltip, TooltipFlag flag) {}
    public net.minecraft.world.InteractionResult m_6880_(ItemStack stack, net.minecraft.world.entity.player.Player player, net.minecraft.world.entity.LivingEntity target, net.minecraft.world.InteractionHand hand) { return interactLivingEntity(stack, player, target, hand); }
    public net.minecraft.world.InteractionResult interactLivingEntity(ItemStack stack, net.minecraft.world.entity.player.Player player, net.minecraft.world.entity.LivingEntity target, net.minecraft.world.InteractionHand hand) { return net.minecraft.world.InteractionResult.PASS; }
    public void m_6883_(ItemStack stack, net.minecraft.world.level.Level level, net.minecraft.world.entity.Entity entity, int slot, boolean selected) { inventoryTick(stack, level, entity, slot, selected); }
    public void inventoryTick(ItemStack stack, net.minecraft.world.level.Level level, net.minecraft.world.entity.Entity entity, int slot, boolean selected) {}
    /** useOn: used on a block; the SRG name is the host's entry point. */
    public net.minecraft.world.InteractionResult m_6225_(net.minecraft.world.item.context.UseOnContext context) { return net.minecraft.world.InteractionResult.PASS; }
}
