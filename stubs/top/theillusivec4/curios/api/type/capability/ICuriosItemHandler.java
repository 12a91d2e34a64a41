// Stand-in for Curios' ICuriosItemHandler (not served here): one entity's curio slots; only what hexlove calls.
package top.theillusivec4.curios.api.type.capability;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;

public class ICuriosItemHandler {
    /** Worn stacks in the order they were equipped, by slot. */
    private final Map<SlotContext, ItemStack> slots = new LinkedHashMap<>();

    /** Puts a stack into a slot (the player's part, or a write-back); an empty stack clears it. */
    public void setEquippedCurio(SlotContext slot, ItemStack stack) {
        // Any slot is accepted here; Curios' setEquippedCurio takes an identifier and index and
        // ignores unknown slot types.
        if (stack.isEmpty()) slots.remove(slot); else slots.put(slot, stack);
    }

    /** Every worn stack of the item, with its slot, in the order the slots were filled. */
    public List<SlotResult> findCurios(Item item) { return findCurios(stack -> stack.is(item)); }

    /** Every worn stack the filter accepts, with its slot, in the order the slots were filled. */
    public List<SlotResult> findCurios(Predicate<ItemStack> filter) {
        List<SlotResult> out = new ArrayList<>();
        slots.forEach((slot, stack) -> { if (filter.test(stack)) out.add(new SlotResult(slot, stack)); });
        return out;
    }
}
