package io.github.zallenex.hexlove.casting

import at.petrak.hexcasting.api.casting.castables.SpellAction

/**
 * Base of Hexlove's spell actions: they read their arguments, pass the checks and return the spell
 * with its media cost.
 */
interface InfatuationSpellAction : SpellAction
