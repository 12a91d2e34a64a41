/*
 * Turns a click and a TouchShape into the board bits it reaches: offsets gives the shape's
 * relative cells, cellsTouched shifts them to the click and drops any that fall off the board, and
 * cellIndex packs each one into a Long.
 */
package io.github.zallenex.hexlove.soul

/** Which nodes a click on the Vivisector's board reaches. A cell is one bit, row-major with 7 bits per row (the widest board), as NodeField reads them. */
object NodeTouch {
    /**
     * Bit y*7+x; x must stay below 7, since (7, 0) would give the same bit as (0, 1).
     */
    fun cellIndex(x: Int, y: Int): Long = 1L shl (y * 7 + x)

    /** Each touched cell inside the board as a single-bit mask; [seed] picks CROSS_PLUS_ONE's extra arm. */
    fun cellsTouched(shape: TouchShape, x: Int, y: Int, gridSize: Int, seed: Long): List<Long> =
        offsets(shape, seed).map { (dx, dy) -> x + dx to y + dy }
            .filter { (cx, cy) -> cx in 0 until gridSize && cy in 0 until gridSize }
            .map { (cx, cy) -> cellIndex(cx, cy) }

    private val CROSS = listOf(0 to 0, 1 to 0, -1 to 0, 0 to 1, 0 to -1)
    private val DIAGONALS = listOf(1 to 1, 1 to -1, -1 to 1, -1 to -1)

    private fun offsets(shape: TouchShape, seed: Long): List<Pair<Int, Int>> = when (shape) {
        TouchShape.CROSS -> CROSS
        TouchShape.DIAGONAL -> listOf(0 to 0) + DIAGONALS
        TouchShape.SQUARE -> CROSS + DIAGONALS
        // floorMod keeps a negative seed in 0..3: seed -1 picks index 3, (0, -2).
        TouchShape.CROSS_PLUS_ONE -> CROSS + listOf(2 to 0, -2 to 0, 0 to 2, 0 to -2)[Math.floorMod(seed, 4L).toInt()]
        TouchShape.KNIGHT -> listOf(0 to 0, 1 to 2, 2 to 1, -1 to 2, -2 to 1, 1 to -2, 2 to -1, -1 to -2, -2 to -1)
        TouchShape.DIAMOND_RING -> listOf(0 to 0, 2 to 0, -2 to 0, 0 to 2, 0 to -2) + DIAGONALS
        TouchShape.SHEARS -> listOf(0 to 0) + DIAGONALS + DIAGONALS.map { (dx, dy) -> dx * 2 to dy * 2 }
    }
}
