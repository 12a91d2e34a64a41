/*
 * Keeps at most one rope entity per server player and re-aims it instead of spawning a new one
 * each tick. Callers that pass a non-server player are ignored. A player's entry is replaced when
 * its rope has died or sits in another level. clear and clearAll snap ropes and drop them from the
 * weak map.
 */
package io.github.zallenex.hexlove.spell.cast

import io.github.zallenex.hexlove.entity.spell.SpellWebRopeEntity
import io.github.zallenex.hexlove.registry.HexloveEntities
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.player.Player
import net.minecraft.world.phys.Vec3
import java.util.WeakHashMap

object HarpoonRopes {

    private val active = WeakHashMap<ServerPlayer, SpellWebRopeEntity>()

    fun set(player: Player, level: ServerLevel, anchor: Vec3, ttlTicks: Int) {
        val caster = player as? ServerPlayer ?: return
        val existing = active[caster]
        // The rope is reused only if it is still alive and in the same level object. After a death
        // or a dimension change, a fresh rope is spawned and overwrites the entry.
        if (existing != null && existing.isAlive && existing.level() === level) {
            existing.refresh(anchor, ttlTicks)
            return
        }
        @Suppress("UNCHECKED_CAST") val type = HexloveEntities.SPELL_WEB_ROPE.value as EntityType<SpellWebRopeEntity>
        // If the entity cannot be created, nothing is spawned and any stale entry for this caster
        // stays in the map.
        val rope = type.create(level) ?: return
        rope.init(caster, anchor, ttlTicks)
        level.addFreshEntity(rope)
        active[caster] = rope
    }

    fun clear(player: Player) {
        val caster = player as? ServerPlayer ?: return
        active.remove(caster)?.snap()
    }

    fun clearAll() {
        active.values.forEach { it.snap() }
        active.clear()
    }
}
