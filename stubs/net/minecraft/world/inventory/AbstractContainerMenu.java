// Stand-in for Minecraft's AbstractContainerMenu (not served here): real slots and data slots; the host calls the SRG names.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.m_122779_(), f_38839_ = slots;
    private final List<ContainerData> dataSlots = new ArrayList<>();
    private final MenuType<?> menuType;
    public final int containerId, f_38840_;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) { this.menuType = menuType; this.containerId = this.f_38840_ = containerId; }

    public MenuType<?> getType() { return menuType; }
    public MenuType<?> m_6772_() { return getType(); }

    protected Slot m_38897_(Slot slot) { return addSlot(slot); }
    protected Slot addSlot(Slot slot) { slot.index = slot.f_40219_ = slots.size(); slots.add(slot); return slot; }
    protected void m_38884_(ContainerData data) { addDataSlots(data); }
    protected void addDataSlots(ContainerData data) { dataSlots.add(data); }
    public Slot m_38853_(int index) { return getSlot(index); }
    public Slot getSlot(int index) { return slots.get(index); }
    /** The client's copy of this server menu, set by the host when it opens the screen; broadcastChanges keeps it in step, as the container packets do. */
    public AbstractContainerMenu remote;
    /** broadcastChanges: sends the slots and the data slots to the client's copy. */
    public void broadcastChanges() {
        if (remote == null) return;
        // Unlike Minecraft's, which sends packets only for slots and data that changed, this
        // copies every slot and every data value into remote on each call.
        for (int i = 0; i < slots.size() && i < remote.slots.size(); i++) remote.slots.get(i).set(slots.get(i).getItem().copy());
        int id = 0;
        for (ContainerData data : dataSlots) for (int k = 0; k < data.getCount(); k++) remote.setData(id++, data.get(k));
    }
    public void m_38946_() { broadcastChanges(); }
    /** setData: a synced data value, indexed over all data slots in the order they were added. */
    public void setData(int id, int value) {
        for (ContainerData data : dataSlots) { if (id < data.getCount()) { data.set(id, value); return; } id -= data.getCount(); }
    }
    public void m_7511_(int id, int value) { setData(id, value); }

    protected static void m_38869_(Container container, int size) { checkContainerSize(container, size); }
    protected static void checkContainerSize(Container container, int size) {
        if (container.m_6643_() < size) throw new IllegalArgumentException("Container size " + container.m_6643_() + " is smaller than expected " + size);
    }
    protected static void m_38886_(ContainerData data, int count) { checkContainerDataCount(data, count); }
    protected static void checkContainerDataCount(ContainerData data, int count) {
        if (data.getCount() < count) throw new IllegalArgumentException("Container data count " + data.getCount() + " is smaller than expected " + count);
    }

    public boolean m_6875_(Player player) { return stillValid(player); }
    public abstract boolean stillValid(Player player);
    public ItemStack m_7648_(Player player, int index) { return quickMoveStack(player, index); }
    public abstract ItemStack quickMoveStack(Player player, int index);
    public boolean m_6366_(Player player, int id) { return clickMenuButton(player, id); }
    public boolean clickMenuButton(Player player, int id) { return false; }
    public void m_6877_(Player player) { removed(player); }
    /**
     * Empty here; Minecraft's removed gives the carried stack back to the player's inventory or
     * drops it.
     */
    public void removed(Player player) {}

    /** Merges [stack] into slots start until end (backwards when [reverse]): first onto equal stacks, then into empty slots. */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) { return moveItemStackTo(stack, start, end, reverse); }
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
                Slot slot = slots.get(reverse ? end - 1 - k : start + k);
                ItemStack here = slot.getItem();
                if (pass == 0 && !here.isEmpty() && ItemStack.m_41728_(here, stack)) {
                    int room = slot.getMaxStackSize(here) - here.getCount();
                    int n = Math.min(room, stack.getCount());
                    if (n > 0) { here.setCount(here.getCount() + n); stack.shrink(n); slot.setChanged(); moved = true; }
                } else if (pass == 1 && here.isEmpty() && slot.m_5857_(stack)) {
                    slot.setByPlayer(stack.m_41620_(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    moved = true;
                }
            }
        }
        return moved;
    }

    /** The stack the player holds on the cursor while this menu is open. */
    private ItemStack carried = ItemStack.EMPTY;
    /** clicked: a plain click (button 0 all, 1 one or half) on slot [slotId]: the carried stack goes into the slot where it may,
     *  onto an equal stack or into an empty slot, else swaps with it; with nothing carried, the slot's stack is taken up. */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        // The click type is ignored and only a plain click on a slot is handled; Minecraft's also
        // handles the other click types and drops the carried stack on a click outside the window.
        Slot slot = slots.get(slotId);
        ItemStack here = slot.getItem();
        if (carried.isEmpty()) {
            if (!here.isEmpty() && slot.m_8010_(player)) { carried = slot.m_6201_(button == 0 ? here.getCount() : (here.getCount() + 1) / 2); slot.m_142406_(player, carried); }
        } else if (slot.m_5857_(carried)) {
            if (here.isEmpty() || ItemStack.m_41728_(here, carried)) {
                int n = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried) - here.getCount());
                if (n > 0 && here.isEmpty()) slot.setByPlayer(carried.m_41620_(n));
                else if (n > 0) { here.setCount(here.getCount() + n); carried.shrink(n); slot.setChanged(); }
            } else if (carried.getCount() <= slot.getMaxStackSize(carried) && slot.m_8010_(player)) { slot.setByPlayer(carried); carried = here; }
        }
    }
}
