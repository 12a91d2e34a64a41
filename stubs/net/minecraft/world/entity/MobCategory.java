// Stand-in for Minecraft's MobCategory (not served here): the spawn category an entity type is built with.
package net.minecraft.world.entity;

/**
 * The game's MobCategory also has WATER_AMBIENT and more categories.
 */
public enum MobCategory { MONSTER, CREATURE, AMBIENT, WATER_CREATURE, MISC }
