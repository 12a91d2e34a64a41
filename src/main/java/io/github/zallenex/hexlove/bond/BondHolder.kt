package io.github.zallenex.hexlove.bond

import net.minecraft.world.entity.Entity

/** Bond storage that MixinEntityBondStorage gives every entity. */
interface BondHolder {
    /** The entity's bonds, allocated on first use. */
    fun hexloveBonds(): BondData

    /** Whether the entity holds any bond; never allocates. */
    fun hexloveHasBonds(): Boolean
}

/** The bonds of [entity], allocated on first use. */
fun getBonds(entity: Entity): BondData = (entity as BondHolder).hexloveBonds()
