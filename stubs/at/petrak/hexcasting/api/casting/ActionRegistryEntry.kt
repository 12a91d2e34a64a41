// Stand-in for Hex Casting's ActionRegistryEntry (not served here): an action registered with the pattern that casts it.
package at.petrak.hexcasting.api.casting

import at.petrak.hexcasting.api.casting.castables.Action
import at.petrak.hexcasting.api.casting.math.HexPattern

data class ActionRegistryEntry(val prototype: HexPattern, val action: Action)
