package io.github.zallenex.hexlove.client

import net.minecraft.client.Minecraft
import net.minecraft.world.entity.LivingEntity

/**
 * Tracks rotting tiles under plagued entities for a client overlay.
 *
 * The tile set is rebuilt from the marked-entity set in [ClientSpellMarks].
 * Each plagued entity contributes its current foot tile to [tiles], stamped with
 * the current level time. Tiles self-prune after [TILE_LIFE_TICKS] so a target
 * that died or wandered away doesn't leave a permanent patch. The birth tick is
 * refreshed while the target stays plagued on that tile.
 */
object ClientPlagueTrails {

    /** Tile life in client ticks. */
    const val TILE_LIFE_TICKS: Long = 80L

    data class Tile(val x: Int, val y: Int, val z: Int, var bornAtTick: Long)

    /** key encoded as `(x & 0x3FFFFFF) | ((z & 0x3FFFFFF) << 26) | ((y & 0xFFF) << 52)`. */
    private val tiles = HashMap<Long, Tile>()

    /**
     * Packs x and z into 26 bits each and y into the top 12. Masking drops the sign: key(-1, 2, 3)
     * = 0x3FFFFFF | (3 shl 26) | (2 shl 52).
     */
    private fun key(x: Int, y: Int, z: Int): Long {
        val xv = (x.toLong() and 0x3FFFFFFL)
        val zv = (z.toLong() and 0x3FFFFFFL) shl 26
        val yv = (y.toLong() and 0xFFFL) shl 52
        return xv or zv or yv
    }

    /** Called each client tick. Refreshes tiles under currently plagued entities,
     *  then prunes any tile that has aged past [TILE_LIFE_TICKS]. */
    fun tick() {
        val mc = Minecraft.getInstance()
        // With no level loaded, all tiles are dropped so none carry over into the next world.
        val level = mc.level ?: run {
            tiles.clear()
            return
        }
        val now = level.gameTime
        for (entity in level.entitiesForRendering()) {
            val living = entity as? LivingEntity ?: continue
            if (!ClientSpellMarks.isPlagued(living.id)) continue
            val at = living.blockPosition()
            val k = key(at.x, at.y, at.z)
            val existing = tiles[k]
            // Re-stamping keeps a tile alive while any plagued entity stands on it.
            if (existing != null) existing.bornAtTick = now
            else tiles[k] = Tile(at.x, at.y, at.z, now)
        }
        // Prune dead tiles
        if (tiles.isNotEmpty()) {
            // Strictly greater, so a tile stamped at 100 is last kept at 180 and removed at 181.
            tiles.entries.removeAll { (now - it.value.bornAtTick) > TILE_LIFE_TICKS }
        }
    }

    /** All live tiles for the renderer. The renderer decides the visual
     *  treatment; this exposes the tracking layer only. */
    fun snapshot(): Collection<Tile> = tiles.values
}
