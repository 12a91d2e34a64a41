// Stand-in for Minecraft's ClickType (not served here): how a slot was clicked; the stand-in menu handles the plain click.
package net.minecraft.world.inventory;

/**
 * Only PICKUP; Minecraft's ClickType also has quick move, swap, clone, throw and quick craft.
 */
public enum ClickType { PICKUP }
