// Stand-in for Minecraft's ItemStack (not served here): item, count, tag; empty, copy, split, shrink, save/load.
package net.minecraft.world.item;

import java.util.Objects;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null, 0);
    public static final ItemStack f_41583_ = EMPTY;

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) { this.item = item == null ? null : item.m_5456_(); this.count = count; }

    public boolean isEmpty() { return this == EMPTY || item == null || count <= 0; }
    public boolean m_41619_() { return isEmpty(); }
    /**
     * An empty stack gives null here, where Minecraft's gives the air item.
     */
    public Item getItem() { return isEmpty() ? null : item; }
    public Item m_41720_() { return getItem(); }
    public boolean is(Item other) { return getItem() == other; }
    public boolean m_150930_(Item other) { return is(other); }
    public int getCount() { return isEmpty() ? 0 : count; }
    public int m_41613_() { return getCount(); }
    public void setCount(int n) { count = n; }
    public void shrink(int n) { setCount(count - n); }
    public void m_41774_(int n) { shrink(n); }

    public CompoundTag getTag() { return tag; }
    public CompoundTag m_41783_() { return getTag(); }
    public void setTag(CompoundTag t) { tag = t; }
    public void m_41751_(CompoundTag t) { setTag(t); }
    public CompoundTag getOrCreateTag() { if (tag == null) tag = new CompoundTag(); return tag; }
    public CompoundTag m_41784_() { return getOrCreateTag(); }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack c = new ItemStack(item, count);
        if (tag != null) c.tag = tag.copy();
        return c;
    }
    public ItemStack m_41777_() { return copy(); }
    /** copyWithCount */
    public ItemStack m_255036_(int n) { if (isEmpty()) return EMPTY; ItemStack c = copy(); c.setCount(n); return c; }
    /** split: takes up to n off this stack into a new one */
    public ItemStack m_41620_(int n) { int k = Math.min(n, getCount()); ItemStack c = m_255036_(k); shrink(k); return c; }

    /** isSameItemSameTags */
    public static boolean m_41728_(ItemStack a, ItemStack b) { return a.is(b.getItem()) && (a.isEmpty() && b.isEmpty() || Objects.equals(a.tag, b.tag)); }

    /**
     * Minecraft's first uses a custom name from the display tag; this always uses the item's name,
     * even when m_41788_ is true.
     */
    public Component getHoverName() { return isEmpty() ? Component.m_237119_() : item.m_7626_(this); }
    public Component m_41786_() { return getHoverName(); }
    /** hasCustomHoverName */
    public boolean m_41788_() { return tag != null && tag.getCompound("display").contains("Name", 8); }

    public CompoundTag save(CompoundTag out) {
        ResourceLocation id = isEmpty() ? null : BuiltInRegistries.ITEM.getKey(item);
        out.putString("id", id == null ? "minecraft:air" : id.toString());
        out.putByte("Count", (byte) getCount());
        if (tag != null) out.put("tag", tag.copy());
        return out;
    }
    public CompoundTag m_41739_(CompoundTag out) { return save(out); }
    public static ItemStack of(CompoundTag in) {
        ResourceLocation id = ResourceLocation.tryParse(in.getString("id"));
        Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        if (item == null) return EMPTY;
        ItemStack s = new ItemStack(item, in.getByte("Count"));
        if (in.contains("tag", 10)) s.tag = in.getCompound("tag").copy();
        return s;
    }
    public static ItemStack m_41712_(CompoundTag in) { return of(in); }

    @Override public String toString() { return getCount() + " " + getItem(); }
    public boolean is(net.minecraft.tags.TagKey<Item> tag) { return !isEmpty() && tag.contains(BuiltInRegistries.ITEM.getKey(item)); }
    public boolean m_204117_(net.minecraft.tags.TagKey<Item> tag) { return is(tag); }
    public boolean isEdible() { return !isEmpty() && item.isEdible(); }
    public boolean m_41614_() { return isEdible(); }
    public int getUseDuration() { return isEmpty() ? 0 : item.m_8105_(this); }
    public int m_41779_() { return getUseDuration(); }
    public ItemStack finishUsingItem(net.minecraft.world.level.Level level, net.minecraft.world.entity.LivingEntity entity) { return item.m_5922_(this, level, entity); }
    public ItemStack m_41671_(net.minecraft.world.level.Level level, net.minecraft.world.entity.LivingEntity entity) { return finishUsingItem(level, entity); }
    public net.minecraft.world.InteractionResultHolder<ItemStack> use(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) { return item.m_7203_(level, player, hand); }
    public net.minecraft.world.InteractionResultHolder<ItemStack> m_41682_(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) { return use(level, player, hand); }
    /**
     * Only the name and the item's hover text; Minecraft's also adds enchantments, lore, attribute
     * modifiers and, with advanced tooltips, the id and durability.
     */
    public java.util.List<Component> getTooltipLines(net.minecraft.world.entity.player.Player player, TooltipFlag flag) {
        java.util.List<Component> lines = new java.util.ArrayList<>();
        lines.add(getHoverName());
        if (!isEmpty()) item.m_7373_(this, player == null ? null : player.level(), lines, flag);
        return lines;
    }
    public ItemStack split(int n) { return m_41620_(n); }
}
