// Stand-in for Minecraft's EntityModel (not served here): only what hexlove calls.
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

/** A model posed for one entity per frame; the stand-in draws nothing. */
public abstract class EntityModel<T extends Entity> {
}
