/*
 * Keeps a list of running flare shows for each dimension and drives them from the server tick.
 * `start` appends a show and evicts the oldest ones once the configured cap is reached. `tick`
 * must be called each tick for each level: it renders every show at its current age, fires
 * `climax` on the climax tick, then ages the show and drops it when finished. `climax` plays the
 * voice and, when enabled, applies effects to living entities inside a sphere around the origin.
 */
package io.github.zallenex.hexlove.fx

import io.github.zallenex.hexlove.Hexlove
import io.github.zallenex.hexlove.config.HexloveServerConfig
import io.github.zallenex.hexlove.item.LoveFlare
import net.minecraft.resources.ResourceKey
import net.minecraft.server.level.ServerLevel
import net.minecraft.sounds.SoundSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.level.Level
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3

/**
 * Server-side tick loop that animates every active flare show per dimension and,
 * at each flare's climax tick, plays its voice and applies its viewer package.
 */
object LoveFlareShows {

    /**
     * Lists keep insertion order, so index 0 is always the oldest show; a dimension's entry is
     * removed once its list empties.
     */
    private val active = mutableMapOf<ResourceKey<Level>, MutableList<LoveFlareShow>>()

    /** World-axis right vector used as the default show orientation. */
    val WORLD_RIGHT = Vec3(1.0, 0.0, 0.0)

    fun start(level: ServerLevel, flare: LoveFlare, origin: Vec3, right: Vec3 = WORLD_RIGHT) {
        val cfg = HexloveServerConfig.getConfig()
        if (!cfg.toggles.allowLoveFlares) return
        val shows = active.getOrPut(level.dimension()) { mutableListOf() }
        // coerceAtLeast(1) lets a zero or negative setting still allow one show; with cap 3 and 3
        // running, the first is removed before the new one is added.
        val cap = cfg.loveFlares.maxConcurrentShows.coerceAtLeast(1)
        // Drop the oldest shows until there is room for the new one.
        while (shows.size >= cap) shows.removeAt(0)
        shows.add(LoveFlareShow(flare, origin, right))
    }

    fun tick(level: ServerLevel) {
        val shows = active[level.dimension()] ?: return
        val it = shows.iterator()
        while (it.hasNext()) {
            val show = it.next()
            try {
                LoveFlareScenes.render(level, show.flare, show.origin, show.age, show.right)
                // Checked before the age increment, so the climax fires at most once; if
                // climaxTick is at or above showTicks the show is removed before reaching it.
                if (show.age == show.flare.climaxTick) climax(level, show)
            } catch (t: Throwable) {
                Hexlove.LOGGER.error("Error while playing love flare {}", show.flare.id, t)
                // A failing show is dropped so it is not retried and logged every tick; continue
                // skips its age increment.
                it.remove()
                continue
            }
            show.age++
            if (show.age >= show.flare.showTicks) it.remove()
        }
        // Removing the empty list makes later ticks return early at the lookup.
        if (shows.isEmpty()) active.remove(level.dimension())
    }

    fun clear() = active.clear()

    private fun climax(level: ServerLevel, show: LoveFlareShow) {
        val flare = show.flare
        level.playSound(
            null, show.origin.x, show.origin.y, show.origin.z, flare.voice(),
            SoundSource.PLAYERS, 1.0f, 1.0f,
        )
        val cfg = HexloveServerConfig.getConfig()
        if (!cfg.loveFlares.viewerEffects) return
        val radius = cfg.loveFlares.viewerRadius
        // The cube is only a coarse filter; with radius 8 it is 16 wide and radiusSq is 64, so an
        // entity near a corner (about 13.9 away) is skipped below.
        val aabb = AABB.ofSize(show.origin, radius * 2, radius * 2, radius * 2)
        val radiusSq = radius * radius
        for (viewer in level.getEntitiesOfClass(LivingEntity::class.java, aabb) { it.isAlive }) {
            if (viewer.position().distanceToSqr(show.origin) > radiusSq) continue
            for (spec in flare.viewerPackage) {
                viewer.addEffect(MobEffectInstance(spec.effect(), spec.ticks, spec.amplifier))
            }
        }
        // ARIA: mobs within the radius turn to look just above the show's origin.
        if (flare == LoveFlare.ARIA) {
            for (mob in level.getEntitiesOfClass(Mob::class.java, aabb) { it.isAlive }) {
                if (mob.position().distanceToSqr(show.origin) > radiusSq) continue
                // The look target sits one block above the origin.
                mob.lookControl.setLookAt(show.origin.x, show.origin.y + 1.0, show.origin.z)
            }
        }
    }
}
