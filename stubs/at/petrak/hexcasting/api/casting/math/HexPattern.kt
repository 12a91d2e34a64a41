// Stand-in for Hex Casting's HexPattern (not served here): a drawn pattern, its start direction and its angle signature.
package at.petrak.hexcasting.api.casting.math

data class HexPattern private constructor(val startDir: HexDir, private val signature: String) {
    /**
     * Keeps the signature as given; Hex Casting parses it into angles.
     */
    companion object {
        /** The pattern drawn from [startDir] through the turns [signature] spells (w, e, d, s, a, q). */
        @JvmStatic
        fun fromAngles(signature: String, startDir: HexDir): HexPattern = HexPattern(startDir, signature)
    }
}
