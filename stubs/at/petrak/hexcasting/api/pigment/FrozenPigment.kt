// Stand-in for Hex Casting's FrozenPigment (not served here): only what hexlove calls.
package at.petrak.hexcasting.api.pigment

/** The colour a cast or a mishap is shown in, named after the dye it comes from. */
data class FrozenPigment(val dye: String)
