// Stand-in for Hex Casting's HexPattern (not served here): a drawn pattern, its start direction and its angle signature.
package at.petrak.hexcasting.api.casting.math

data class HexPattern(val startDir: HexDir, val signature: String)
