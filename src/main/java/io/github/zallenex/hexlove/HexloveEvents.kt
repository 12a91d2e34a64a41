package io.github.zallenex.hexlove

import dev.architectury.event.EventResult
import dev.architectury.event.events.common.EntityEvent
import dev.architectury.event.events.common.LifecycleEvent
import dev.architectury.event.events.common.TickEvent
import io.github.zallenex.hexlove.behavior.BehaviorTracker
import io.github.zallenex.hexlove.bond.BondStore
import io.github.zallenex.hexlove.spell.cast.RiderSpeed
import io.github.zallenex.hexlove.spell.cast.SpellAttackerMemory
import io.github.zallenex.hexlove.spell.cast.SpellNeutral
import io.github.zallenex.hexlove.spell.cast.SpellStun
import io.github.zallenex.hexlove.world.DebtLedger
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob

/** The server-side glue: joins every in-memory subsystem to the host event that drives it. */
object HexloveEvents {
    fun init() {
        TickEvent.SERVER_POST.register { server -> RiderSpeed.tick(server) }
        TickEvent.SERVER_LEVEL_POST.register { level ->
            SpellStun.tick(level)
            SpellNeutral.tick(level)
            DebtLedger.settleLoaded(level)
        }
        EntityEvent.LIVING_HURT.register { victim, source, _ ->
            val attacker = source.m_7639_()
            if (victim is ServerPlayer && attacker is LivingEntity && attacker !== victim) SpellAttackerMemory.record(victim, attacker)
            EventResult.pass()
        }
        EntityEvent.ADD.register { entity, level ->
            if (level is ServerLevel) {
                if (entity is LivingEntity) DebtLedger.settleOnLoad(entity)
                if (entity is Mob) BondStore.restoreBehavior(entity)
            }
            EventResult.pass()
        }
        LifecycleEvent.SERVER_STOPPING.register {
            RiderSpeed.clear()
            SpellStun.clear()
            SpellNeutral.clear()
            SpellAttackerMemory.clear()
            BehaviorTracker.clear()
        }
    }
}
