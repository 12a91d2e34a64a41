/*
 * Solves the Vivisector node board as a linear system over GF(2). Cells and clicks are single bits
 * from NodeTouch, and clickMask strips jammed bits from every toggle, so a jammed cell never
 * changes. applyClicks replays a click set by XOR, and solve runs Gauss-Jordan elimination with
 * one unknown per unjammed cell and one equation per board cell.
 */
package io.github.zallenex.hexlove.soul

/**
 * The node board is lights-out over GF(2): a click toggles every cell it touches except jammed ones, so a set of
 * clicks (a mask of clicked cells) clears the board when the toggles it sums equal the lit cells.
 */
object NodePuzzleSolver {
    /** The cells a click at ([x], [y]) toggles. */
    fun clickMask(shape: TouchShape, x: Int, y: Int, gridSize: Int, seed: Long, jammedBits: Long): Long =
        NodeTouch.cellsTouched(shape, x, y, gridSize, seed).fold(0L) { acc, cell -> acc or cell } and jammedBits.inv()

    /** The board after every click in [clickMask]. */
    fun applyClicks(gridBits: Long, clickMask: Long, jammedBits: Long, gridSize: Int, shape: TouchShape, seed: Long): Long {
        var grid = gridBits
        for (y in 0 until gridSize) for (x in 0 until gridSize) {
            if (clickMask and NodeTouch.cellIndex(x, y) != 0L) grid = grid xor clickMask(shape, x, y, gridSize, seed, jammedBits)
        }
        return grid
    }

    /** A click mask that clears the board (free clicks left out), or null when none does. */
    fun solve(gridBits: Long, jammedBits: Long, gridSize: Int, shape: TouchShape, seed: Long): Long? {
        // Every board cell as its bit; on a 5-wide board index 7 is (2, 1), which is bit 9.
        val cells = (0 until gridSize * gridSize).map { NodeTouch.cellIndex(it % gridSize, it / gridSize) }
        val clicks = cells.filter { it and jammedBits == 0L }
        val toggles = clicks.associateWith { c ->
            val bit = java.lang.Long.numberOfTrailingZeros(c)
            // Decodes with 7, the bit stride, not gridSize, so bit 9 is (2, 1) on any board size.
            clickMask(shape, bit % 7, bit / 7, gridSize, seed, jammedBits)
        }
        // One equation per cell: the clicks that toggle it (as a click mask) and whether it is lit.
        val rows = cells.map { cell -> clicks.fold(0L) { m, c -> if (toggles.getValue(c) and cell != 0L) m or c else m } to (gridBits and cell != 0L) }
            .toMutableList()
        val pivots = ArrayList<Long>()
        var r = 0
        for (c in clicks) {
            // No remaining row uses click c, so c stays a free unknown with no pivot row.
            val p = (r until rows.size).firstOrNull { rows[it].first and c != 0L } ?: continue
            rows[r] = rows[p].also { rows[p] = rows[r] }
            // Clearing c from the rows above the pivot as well leaves the matrix fully reduced, so
            // each pivot row's right side is its click's value.
            for (i in rows.indices) if (i != r && rows[i].first and c != 0L) {
                rows[i] = (rows[i].first xor rows[r].first) to (rows[i].second xor rows[r].second)
            }
            pivots += c
            r++
        }
        // A lit cell no click reaches leaves 0 = 1: unsolvable.
        if ((r until rows.size).any { rows[it].second }) return null
        // Free clicks are left unclicked; a lit jammed cell has an empty row and has already
        // returned null above.
        return pivots.indices.fold(0L) { mask, i -> if (rows[i].second) mask or pivots[i] else mask }
    }
}
