package io.github.zallenex.hexlove.casting

import at.petrak.hexcasting.api.casting.castables.ConstMediaAction

/**
 * Base of Hexlove's constant-cost actions, which only push results and change nothing in the world.
 */
interface InfatuationConstMediaAction : ConstMediaAction
