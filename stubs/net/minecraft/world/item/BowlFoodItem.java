// Stand-in for Minecraft's BowlFoodItem (not served here): a food that leaves its bowl.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class BowlFoodItem extends Item {
    public BowlFoodItem(Properties properties) { super(properties); }

    /** Eats the stew; an emptied stack becomes a bowl, otherwise the bowl goes to the player's inventory. */
    @Override public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Minecraft's returns a bowl unless the player is in creative mode; here an emptied stack
        // always gives a bowl.
        ItemStack left = super.finishUsingItem(stack, level, entity);
        if (left.isEmpty()) return new ItemStack(Items.f_42399_);
        if (entity instanceof Player p && !p.getAbilities().f_35937_) p.addItem(new ItemStack(Items.f_42399_));
        return left;
    }
}
