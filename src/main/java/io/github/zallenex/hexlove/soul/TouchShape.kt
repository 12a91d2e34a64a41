package io.github.zallenex.hexlove.soul

/**
 * The pressure-contour pattern of a [ThreadProfile].
 */
enum class TouchShape {
    /**
     * The full pool is entries indexed by hash, so reordering or adding constants changes which
     * shapes existing types get.
     */
    CROSS,

    DIAGONAL,

    SQUARE,

    CROSS_PLUS_ONE,

    KNIGHT,

    DIAMOND_RING,

    SHEARS,
}
