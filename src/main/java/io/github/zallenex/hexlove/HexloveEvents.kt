/*
 * Connects the in-memory spell, bond and soul subsystems to the host's common events. A server
 * tick and a per-level tick drive the timed effects, and player ticks expire and resync bonds.
 * Hurt and death hooks let spells cancel, reroute or react to damage, and attack and interact
 * hooks let items and crises replace the normal action. Join and stopping hooks sync or wipe
 * state. Within each handler the steps run in order, and an early interrupting return hides the
 * event from every later step.
 */
package io.github.zallenex.hexlove

import dev.architectury.event.EventResult
import dev.architectury.event.events.common.EntityEvent
import dev.architectury.event.events.common.InteractionEvent
import dev.architectury.event.events.common.LifecycleEvent
import dev.architectury.event.events.common.PlayerEvent
import dev.architectury.event.events.common.TickEvent
import io.github.zallenex.hexlove.behavior.BehaviorTracker
import io.github.zallenex.hexlove.bond.BondStore
import io.github.zallenex.hexlove.bond.ThreadStore
import io.github.zallenex.hexlove.codex.ThreadCodexDreams
import io.github.zallenex.hexlove.config.HexloveServerConfig
import io.github.zallenex.hexlove.fx.LoveFlareShows
import io.github.zallenex.hexlove.item.ResonanceTuningForkItem
import io.github.zallenex.hexlove.item.TrocarItem
import io.github.zallenex.hexlove.networking.BondSync
import io.github.zallenex.hexlove.networking.MoltenTrailSync
import io.github.zallenex.hexlove.networking.SpellMarksSync
import io.github.zallenex.hexlove.networking.msg.MsgSyncConfigS2C
import io.github.zallenex.hexlove.registry.HexloveItems
import io.github.zallenex.hexlove.soul.GraftTicker
import io.github.zallenex.hexlove.soul.HollowTicker
import io.github.zallenex.hexlove.soul.TranceRelease
import io.github.zallenex.hexlove.soul.TranceTicker
import io.github.zallenex.hexlove.soul.ZallenexCrisis
import io.github.zallenex.hexlove.spell.cast.BlockDamageAccumulator
import io.github.zallenex.hexlove.spell.cast.CamelHump
import io.github.zallenex.hexlove.spell.cast.CasterMemory
import io.github.zallenex.hexlove.spell.cast.GoatRam
import io.github.zallenex.hexlove.spell.cast.HarpoonTracker
import io.github.zallenex.hexlove.spell.cast.HoglinShotgun
import io.github.zallenex.hexlove.spell.cast.MerchantDiscount
import io.github.zallenex.hexlove.spell.cast.MoltenTrail
import io.github.zallenex.hexlove.spell.cast.OverloadTracker
import io.github.zallenex.hexlove.spell.cast.PandaSneeze
import io.github.zallenex.hexlove.spell.cast.PigMud
import io.github.zallenex.hexlove.spell.cast.RiderSpeed
import io.github.zallenex.hexlove.spell.cast.SpellAttackerMemory
import io.github.zallenex.hexlove.spell.cast.SpellBleed
import io.github.zallenex.hexlove.spell.cast.SpellCocoon
import io.github.zallenex.hexlove.spell.cast.SpellDesiccation
import io.github.zallenex.hexlove.spell.cast.SpellDrowning
import io.github.zallenex.hexlove.spell.cast.SpellFever
import io.github.zallenex.hexlove.spell.cast.SpellFrighten
import io.github.zallenex.hexlove.spell.cast.SpellNeutral
import io.github.zallenex.hexlove.spell.cast.SpellPacify
import io.github.zallenex.hexlove.spell.cast.SpellParasite
import io.github.zallenex.hexlove.spell.cast.SpellPlague
import io.github.zallenex.hexlove.spell.cast.SpellSchedule
import io.github.zallenex.hexlove.spell.cast.SpellShell
import io.github.zallenex.hexlove.spell.cast.SpellSpiderAnchor
import io.github.zallenex.hexlove.spell.cast.SpellStarve
import io.github.zallenex.hexlove.spell.cast.SpellStun
import io.github.zallenex.hexlove.spell.cast.SpellVampiricDrain
import io.github.zallenex.hexlove.spell.cast.SpellVampirism
import io.github.zallenex.hexlove.spell.cast.ZombieMarks
import io.github.zallenex.hexlove.world.DebtLedger
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items

/** The server-side glue: joins every in-memory subsystem to the host event that drives it. */
object HexloveEvents {
    fun init() {
        // Runs at the end of each server tick, for subsystems that take the whole server rather
        // than one level.
        TickEvent.SERVER_POST.register { server ->
            RiderSpeed.tick(server)
            ThreadCodexDreams.tick(server)
            SpellSchedule.tick(server)
            HarpoonTracker.tick(server)
            MoltenTrail.tick(server)
            MoltenTrailSync.tick(server)
            CasterMemory.tick()
            OverloadTracker.tick(server)
        }
        // Runs once for each level after that level ticks, so every subsystem here is handed the
        // one level being processed; with three dimensions loaded it runs three times per server
        // tick.
        TickEvent.SERVER_LEVEL_POST.register { level ->
            MerchantDiscount.tick(level)
            SpellVampirism.tick(level)
            SpellCocoon.tick(level)
            SpellFrighten.tick(level)
            SpellFever.tick(level)
            SpellBleed.tick(level)
            SpellStun.tick(level)
            SpellNeutral.tick(level)
            TranceRelease.tick(level)
            DebtLedger.settleLoaded(level)
            LoveFlareShows.tick(level)
            SpellMarksSync.tick(level)
            SpellParasite.tick(level)
            SpellPacify.tick(level)
            SpellShell.tick(level)
            BlockDamageAccumulator.tick(level)
            SpellPlague.tick(level)
            SpellSpiderAnchor.tick(level)
            HoglinShotgun.tick(level)
            GoatRam.tick(level)
            PandaSneeze.tick(level)
            HollowTicker.tick(level)
            SpellStarve.tick(level)
            SpellDrowning.tick(level)
            SpellDesiccation.tick(level)
            TranceTicker.tick(level)
            GraftTicker.tick(level)
            // Every entity BehaviorTracker lists for this level has its bonds checked against this
            // level's clock on every tick.
            for (entity in BehaviorTracker.snapshot(level)) BondStore.expire(entity, level.m_46467_())
        }
        // PLAYER_POST fires on both logical sides, and the side check keeps CamelHump on the
        // server.
        TickEvent.PLAYER_POST.register { player ->
            if (!player.m_9236_().isClientSide) CamelHump.tick(player)
            // A player's own bonds end on time, and its client follows their targets once a second.
            if (player is ServerPlayer) {
                // When expire reports an ended bond, the whole bond state is resent. The
                // target-only sync is skipped entirely for a player holding neither a love nor a
                // siren bond.
                if (BondStore.expire(player, player.m_9236_().m_46467_())) BondSync.sync(player)
                else if (player.f_19797_ % 20 == 0 && (BondStore.love(player) != null || BondStore.siren(player) != null)) BondSync.syncTarget(player)
            }
        }
        EntityEvent.LIVING_HURT.register { victim, source, amount ->
            val attacker = source.m_7639_()
            // The attacker is recorded first, so it is remembered even when the shell absorbs the
            // hit or desiccation takes it over; self-inflicted damage and non-living sources are
            // not recorded.
            if (victim is ServerPlayer && attacker is LivingEntity && attacker !== victim) SpellAttackerMemory.record(victim, attacker)
            // An absorbed hit is cancelled outright, and none of the steps below run for it.
            if (SpellShell.absorb(victim, source)) return@register EventResult.interruptFalse()
            // A desiccated target's bonus lands with the hit on the next tick, in place of this one.
            val bonus = SpellDesiccation.bonusFor(victim, source, amount)
            // Returning here also skips parasite detonation and the vampiric drain for this hit.
            if (bonus > 0f) {
                SpellDesiccation.applyBonusDamage(victim, source, amount, bonus)
                return@register EventResult.interruptFalse()
            }
            // Reached only by hits that neither the shell nor desiccation took over, and it is
            // handed the unmodified amount.
            SpellParasite.tryDetonate(victim, amount)
            // The caster's hit on its vampirism-marked target drains back to heal the caster.
            val level = victim.m_9236_()
            val drainer = SpellVampirism.casterOf(victim)
            // Only a hit from the exact caster that marked the victim drains; another attacker
            // striking the same target triggers nothing here.
            if (drainer != null && attacker === drainer && level is ServerLevel)
                // The drain starts at half the victim's height, and the heal is uniform over
                // HEAL_MIN to HEAL_MAX inclusive. With bounds 2 and 5, nextInt(4) gives 0 to 3, so
                // the heal is 2 to 5.
                SpellVampiricDrain.launch(level, victim.position().add(0.0, victim.bbHeight * 0.5, 0.0), drainer,
                    (SpellVampirism.HEAL_MIN + victim.m_217043_().nextInt(SpellVampirism.HEAL_MAX - SpellVampirism.HEAL_MIN + 1)).toFloat())
            EventResult.pass()
        }
        EntityEvent.LIVING_DEATH.register { victim, source ->
            // A victim burned by molten gel leaves no loot.
            if (victim.m_9236_() is ServerLevel && MoltenTrail.consumeBurnedLoot(victim) != null) MoltenTrail.scheduleLootBurn(victim.m_9236_() as ServerLevel, victim.position())
            PigMud.onDeath(victim)
            ZombieMarks.raiseIfMarked(victim)
            val killer = source.m_7639_()
            // Clemency refunds its shards to the killer.
            if (killer is ServerPlayer) MerchantDiscount.tryCashback(killer).takeIf { it > 0 }?.let { killer.m_36356_(ItemStack(Items.AMETHYST_SHARD, it)) }
            EventResult.pass()
        }
        // Fires whenever an entity joins a server level, including when it is loaded back from a
        // chunk. Goal selectors are not saved with a mob, so without restoreBehavior a reloaded
        // bonded mob would act as an ordinary one.
        EntityEvent.ADD.register { entity, level ->
            if (level is ServerLevel) {
                if (entity is LivingEntity) DebtLedger.settleOnLoad(entity)
                if (entity is Mob) BondStore.restoreBehavior(entity)
            }
            EventResult.pass()
        }
        // A strike with the fork draws or implants a thread, one with the trocar pierces into a trance; either takes the hit's place.
        PlayerEvent.ATTACK_ENTITY.register { player, level, target, hand, _ ->
            val stack = player.m_21120_(hand)
            // Attacks on non-living targets are left to vanilla.
            if (target !is LivingEntity) return@register EventResult.pass()
            // The fork gets first claim: any result other than PASS cancels the attack, and the
            // trocar is then never consulted.
            if (ResonanceTuningForkItem.dispatch(stack, player, target, hand) != InteractionResult.PASS) return@register EventResult.interruptFalse()
            val trocar = HexloveItems.TROCAR.value
            // Only a server player in a server level can pierce, and a pierce that returns false
            // lets the normal hit land.
            if (stack.m_150930_(trocar) && player is ServerPlayer && level is ServerLevel && !player.m_36335_().m_41519_(trocar)
                && TrocarItem.pierce(stack, player, target, level)) return@register EventResult.interruptFalse()
            EventResult.pass()
        }
        // Food offered to a mob in an uncharmed crisis is eaten, in vain.
        InteractionEvent.INTERACT_ENTITY.register { player, mob, hand ->
            val stack = player.m_21120_(hand)
            val level = player.m_9236_()
            // For the nullable charmed flag, != false holds both when there is no crisis and when
            // the crisis is charmed. So only a food stack offered to a mob in an uncharmed crisis
            // reaches eatInVain; everything else goes to vanilla.
            if (mob !is Mob || level !is ServerLevel || !stack.m_41614_() || ThreadStore.crisis(mob)?.charmed != false) return@register EventResult.pass()
            ZallenexCrisis.eatInVain(level, mob, stack)
            // One item is used up per offering unless the player's f_35937_ ability flag is set.
            if (!player.m_150110_().f_35937_) stack.m_41774_(1)
            // interruptTrue marks the interaction as handled, so the mob's own interaction does
            // not also run.
            EventResult.interruptTrue()
        }
        PlayerEvent.PLAYER_JOIN.register { player ->
            BondSync.sync(player)
            MsgSyncConfigS2C(HexloveServerConfig.config).sendToPlayer(player)
        }
        // These subsystems are process-wide singletons that hold state in memory. Clearing them
        // when a server stops keeps entries from one world out of the next world opened in the
        // same session, as in single-player.
        LifecycleEvent.SERVER_STOPPING.register {
            RiderSpeed.clear()
            MerchantDiscount.clear()
            ZombieMarks.clear()
            SpellVampirism.clear()
            SpellCocoon.clear()
            SpellFrighten.clear()
            SpellFever.clear()
            SpellBleed.clear()
            SpellStun.clear()
            SpellNeutral.clear()
            TranceRelease.clear()
            SpellAttackerMemory.clear()
            BehaviorTracker.clear()
            LoveFlareShows.clear()
            ThreadCodexDreams.clear()
            SpellSchedule.clear()
            HarpoonTracker.clear()
            MoltenTrail.clear()
            CasterMemory.clear()
            SpellMarksSync.clear()
            SpellParasite.clear()
            SpellPacify.clear()
            SpellShell.clear()
            BlockDamageAccumulator.clear()
            SpellPlague.clear()
            SpellSpiderAnchor.clearAll()
            HoglinShotgun.clear()
            GoatRam.clear()
            PandaSneeze.clear()
            CamelHump.clear()
            OverloadTracker.clear()
            SpellStarve.clear()
            SpellDrowning.clear()
            SpellDesiccation.clear()
        }
    }
}
