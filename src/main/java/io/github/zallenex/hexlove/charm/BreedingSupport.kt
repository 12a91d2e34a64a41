/*
 * Splits reading an entity's breeding state from deciding on it: facts captures the inputs as
 * plain values and isReadyToMate judges them.
 */
package io.github.zallenex.hexlove.charm

import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.animal.Animal

/**
 * Reads whether an entity could breed right now.
 */
object BreedingSupport {
    /** What breeding depends on; an entity that is not an animal can never breed. */
    data class BreedingFacts(val animal: Boolean, val alive: Boolean, val age: Int, val inLove: Boolean)

    fun facts(entity: Entity): BreedingFacts {
        /**
         * A non-animal is given age 0 and no love mode; its animal flag alone makes isReadyToMate
         * false.
         */
        val animal = entity as? Animal ?: return BreedingFacts(false, entity.isAlive, 0, false)
        return BreedingFacts(true, animal.isAlive, animal.age, animal.isInLove)
    }

    /** A living adult animal off its breeding cooldown (age 0) and in love mode. */
    fun isReadyToMate(facts: BreedingFacts): Boolean = facts.animal && facts.alive && facts.age == 0 && facts.inLove
}
