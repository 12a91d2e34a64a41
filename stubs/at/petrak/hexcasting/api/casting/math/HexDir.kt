// Stand-in for Hex Casting's HexDir (not served here): the six directions a pattern may start in.
package at.petrak.hexcasting.api.casting.math

enum class HexDir { NORTH_EAST, EAST, SOUTH_EAST, SOUTH_WEST, WEST, NORTH_WEST }
