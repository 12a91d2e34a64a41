// Stand-in for Minecraft's AxeItem (not served here): only what hexlove names (the dummy checks for an axe in hand).
package net.minecraft.world.item;

/**
 * Unlike Minecraft's, this takes only properties and strips no logs.
 */
public class AxeItem extends Item {
    public AxeItem(Properties properties) { super(properties); }
}
