// Stand-in for Minecraft's DamageType (not served here): a named kind of damage.
package net.minecraft.world.damagesource;

/**
 * Only msgId here; Minecraft's also carries scaling.
 */
public record DamageType(String msgId) {}
