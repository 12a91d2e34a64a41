package io.github.zallenex.hexlove.spell.cast

import io.github.zallenex.hexlove.entity.spell.SpellMarkEntity
import io.github.zallenex.hexlove.registry.HexloveEntities
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import java.util.WeakHashMap

/**
 * Remembers one marked target per caster.
 *
 * A caster may hold only one living mark at a time; a new mark is refused
 * while the current one is still valid. A mark ends when its duration runs
 * out, its target dies, or its charges are spent. Once a mark breaks, the
 * caster must wait [REMARK_COOLDOWN] ticks before marking again.
 */
object CasterMemory {
    private class Mark(
        val target: LivingEntity,
        val expiresAt: Long,
        var charges: Int,
        var inFlight: Int,
        val display: SpellMarkEntity?,
    )

    private val marks = WeakHashMap<ServerPlayer, Mark>()
    private val remarkAt = WeakHashMap<ServerPlayer, Long>()

    const val MARK_TICKS = 100       // 5 seconds.
    const val MARK_CHARGES = 2
    const val REMARK_COOLDOWN = 24

    fun mark(caster: ServerPlayer, target: LivingEntity, ticks: Int, charges: Int): Boolean {
        // markedTarget also breaks an expired mark and starts the cooldown, so the check below can
        // then refuse this same call.
        if (markedTarget(caster) != null) return false
        val now = caster.m_9236_().m_46467_()
        // A caster with no cooldown entry compares against Long.MIN_VALUE and is never blocked.
        if (now < (remarkAt[caster] ?: Long.MIN_VALUE)) return false
        marks.remove(caster)?.display?.m_146870_()
        marks[caster] = Mark(
            target, now + ticks, charges, 0,
            spawnDisplay(target, ticks, charges),
        )
        return true
    }

    fun markedTarget(caster: ServerPlayer): LivingEntity? {
        val mark = marks[caster] ?: return null
        return if (mark.expiresAt > caster.m_9236_().m_46467_() && mark.target.m_6084_()) {
            mark.target
        } else {
            expire(caster, mark)
            null
        }
    }

    fun claimCharge(caster: ServerPlayer): LivingEntity? {
        val target = markedTarget(caster) ?: return null
        val mark = marks[caster] ?: return null
        // Each claimed charge moves into inFlight and must be returned once through releaseCharge.
        if (mark.charges <= 0) return null
        mark.charges--
        mark.inFlight++
        mark.display?.spend(mark.charges)
        return target
    }

    /** Returns an in-flight charge. Once no charges remain and none are in
     *  flight, the mark breaks before its full duration has elapsed. */
    fun releaseCharge(caster: ServerPlayer, struck: Boolean) {
        val mark = marks[caster] ?: return
        // inFlight never drops below 0. Example with 2 charges: two claims leave 0 charges and 2
        // in flight. The first release leaves 1, and the second breaks the mark with that call's
        // struck flag.
        if (mark.inFlight > 0) mark.inFlight--
        if (mark.charges <= 0 && mark.inFlight <= 0) {
            breakMark(caster, mark, struck)
        }
    }

    fun tick() {
        if (marks.isEmpty()) return
        val it = marks.entries.iterator()
        while (it.hasNext()) {
            val (caster, mark) = it.next()
            // Unlike markedTarget, this also ends the mark when the caster is dead. The shatter is
            // always non-struck.
            if (mark.expiresAt <= caster.m_9236_().m_46467_() || !mark.target.m_6084_() || !caster.m_6084_()) {
                mark.display?.shatter(false)
                // The cooldown counts from the breaking tick. A break at tick 1000 allows a new
                // mark from tick 1024.
                remarkAt[caster] = caster.m_9236_().m_46467_() + REMARK_COOLDOWN
                it.remove()
            }
        }
    }

    fun clear() {
        // Displays are removed here without shattering, and cooldowns are dropped too, so every
        // caster may mark again at once.
        for (mark in marks.values) mark.display?.m_146870_()
        marks.clear()
        remarkAt.clear()
    }

    private fun expire(caster: ServerPlayer, mark: Mark) {
        breakMark(caster, mark, false)
    }

    private fun breakMark(caster: ServerPlayer, mark: Mark, struck: Boolean) {
        mark.display?.shatter(struck)
        remarkAt[caster] = caster.m_9236_().m_46467_() + REMARK_COOLDOWN
        marks.remove(caster)
    }

    @Suppress("UNCHECKED_CAST")
    private fun spawnDisplay(target: LivingEntity, ticks: Int, charges: Int): SpellMarkEntity? {
        val level = target.m_9236_() as? ServerLevel ?: return null
        val type = HexloveEntities.SPELL_MARK.value as EntityType<SpellMarkEntity>
        return SpellMarkEntity(type, level).also {
            it.attach(target, ticks, charges)
            level.m_7967_(it)
        }
    }
}
