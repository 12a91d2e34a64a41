package io.github.zallenex.hexlove

import dev.architectury.event.EventResult
import dev.architectury.event.events.common.EntityEvent
import dev.architectury.event.events.common.LifecycleEvent
import dev.architectury.event.events.common.TickEvent
import io.github.zallenex.hexlove.behavior.BehaviorTracker
import io.github.zallenex.hexlove.bond.BondStore
import io.github.zallenex.hexlove.codex.ThreadCodexDreams
import io.github.zallenex.hexlove.fx.LoveFlareShows
import io.github.zallenex.hexlove.soul.TranceRelease
import io.github.zallenex.hexlove.spell.cast.MerchantDiscount
import io.github.zallenex.hexlove.spell.cast.RiderSpeed
import io.github.zallenex.hexlove.spell.cast.SpellAttackerMemory
import io.github.zallenex.hexlove.spell.cast.SpellBleed
import io.github.zallenex.hexlove.spell.cast.SpellCocoon
import io.github.zallenex.hexlove.spell.cast.SpellFrighten
import io.github.zallenex.hexlove.spell.cast.SpellNeutral
import io.github.zallenex.hexlove.spell.cast.SpellStun
import io.github.zallenex.hexlove.spell.cast.SpellVampirism
import io.github.zallenex.hexlove.world.DebtLedger
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items

/** The server-side glue: joins every in-memory subsystem to the host event that drives it. */
object HexloveEvents {
    fun init() {
        TickEvent.SERVER_POST.register { server ->
            RiderSpeed.tick(server)
            ThreadCodexDreams.tick(server)
        }
        TickEvent.SERVER_LEVEL_POST.register { level ->
            MerchantDiscount.tick(level)
            SpellVampirism.tick(level)
            SpellCocoon.tick(level)
            SpellFrighten.tick(level)
            SpellBleed.tick(level)
            SpellStun.tick(level)
            SpellNeutral.tick(level)
            TranceRelease.tick(level)
            DebtLedger.settleLoaded(level)
            LoveFlareShows.tick(level)
        }
        EntityEvent.LIVING_HURT.register { victim, source, _ ->
            val attacker = source.m_7639_()
            if (victim is ServerPlayer && attacker is LivingEntity && attacker !== victim) SpellAttackerMemory.record(victim, attacker)
            EventResult.pass()
        }
        EntityEvent.LIVING_DEATH.register { _, source ->
            val killer = source.m_7639_()
            // Clemency refunds its shards to the killer.
            if (killer is ServerPlayer) MerchantDiscount.tryCashback(killer).takeIf { it > 0 }?.let { killer.m_36356_(ItemStack(Items.AMETHYST_SHARD, it)) }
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
            MerchantDiscount.clear()
            SpellVampirism.clear()
            SpellCocoon.clear()
            SpellFrighten.clear()
            SpellBleed.clear()
            SpellStun.clear()
            SpellNeutral.clear()
            TranceRelease.clear()
            SpellAttackerMemory.clear()
            BehaviorTracker.clear()
            LoveFlareShows.clear()
            ThreadCodexDreams.clear()
        }
    }
}
