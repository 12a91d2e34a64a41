/*
 * Records, per mob, which goals each bond kind put into the goal and target selectors, so each
 * kind can be swapped or withdrawn without touching the others. Every apply call goes through
 * install, which first removes that kind's earlier goals. For a take-over kind it then parks the
 * mob's own goal-selector goals, and finally it adds the new ones. remove undoes this and decides
 * whether parked goals go back to the mob or pass to another take-over kind still in force. Both
 * maps are weak, so their records go with the mob.
 */
package io.github.zallenex.hexlove.behavior

import io.github.zallenex.hexlove.behavior.goals.*
import io.github.zallenex.hexlove.bond.Desire
import io.github.zallenex.hexlove.bond.GraftState
import io.github.zallenex.hexlove.bond.LoveBond
import io.github.zallenex.hexlove.bond.TranceState
import io.github.zallenex.hexlove.config.HexloveServerConfig
import io.github.zallenex.hexlove.soul.DeliriumFit
import io.github.zallenex.hexlove.soul.SpecialFit
import java.util.UUID
import java.util.WeakHashMap
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.MobType
import net.minecraft.world.entity.animal.Animal
import net.minecraft.world.entity.ai.goal.Goal
import net.minecraft.world.entity.player.Player

/**
 * Installs each bond's goals into a mob's goal and target selectors and removes them again. While a
 * take-over kind holds (trance, hollow, graft, delirium, crisis) the mob's own goals are parked and
 * come back when the last such kind is removed.
 */
object BehaviorController {
    /**
     * Goals this controller added, tagged with their kind and selector so that remove can take out
     * exactly one kind's set.
     */
    private val installed = WeakHashMap<Mob, MutableList<InstalledGoal>>()
    /**
     * The mob's own goals lifted out by a take-over kind, each tagged with the kind holding it and
     * with its original priority for restoring.
     */
    private val parked = WeakHashMap<Mob, MutableList<ParkedGoal>>()
    private const val STRIKE_DAMAGE = 2.0
    private const val HUNT_RADIUS = 16.0
    /**
     * Membership here alone decides whether install parks the mob's own goals and whether remove
     * may hand them on.
     */
    private val TAKEOVER = setOf(BehaviorKind.TRANCE, BehaviorKind.HOLLOW, BehaviorKind.GRAFT, BehaviorKind.DELIRIUM, BehaviorKind.CRISIS)

    /** Trance overrides hollow: the mob walks on its holder's leash or stands at its anchor. */
    fun applyTrance(mob: Mob, state: TranceState) {
        // Hollow goes first, so its parked goals are restored and then parked again under TRANCE.
        // The leash goal's lambdas read state.holder and state.anchor on every call.
        remove(mob, BehaviorKind.HOLLOW)
        install(mob, BehaviorKind.TRANCE, goal(0, TranceLeashGoal(mob, { state.holder?.let { living(mob, it) } }, { state.anchor })))
    }

    fun applyHollow(mob: Mob) {
        mob.m_6710_(null)
        install(mob, BehaviorKind.HOLLOW, goal(0, HollowIdleGoal(mob)))
    }

    /** Graft ends hollow: the donor's desires and its taste for the donor's food; with an owner, loyalty and defence of the owner. */
    fun applyGraft(mob: Mob, state: GraftState, ownerId: UUID?) {
        remove(mob, BehaviorKind.HOLLOW)
        // Without an owner no loyalty or defence is added; with one, defence at 2 outranks loyalty
        // at 3.
        val owned = ownerId?.let { listOf(goal(3, LoyalGoal(mob, it)), goal(2, DefendOwnerGoal(mob, it))) }.orEmpty()
        // With base 2 the donor's fears sit at 2, drives at 3 and places at 4, all ahead of the
        // tempt goal at 5.
        install(mob, BehaviorKind.GRAFT, desireGoals(mob, state.desires, 2) + owned + goal(5, ThreadTemptGoal(mob, state.donor)))
    }

    fun applyCrisis(mob: Mob) {
        install(mob, BehaviorKind.CRISIS, listOf(goal(0, CrisisStareGoal(mob)), goal(1, CrisisWanderGoal(mob))))
    }

    /** A fit outranks the graft's own goals. */
    fun applyDelirium(mob: Mob, fit: DeliriumFit, graft: GraftState) {
        // Any fit other than the four named ones adds no special goal.
        val special = when (fit.special) {
            SpecialFit.ADORE -> listOf(goal(0, AdoreGoal(mob)))
            SpecialFit.RUT -> listOf(goal(0, RutGoal(mob)))
            SpecialFit.SPITE -> listOf(goal(0, SpiteGoal(mob)))
            SpecialFit.WEEP -> listOf(goal(0, WeepGoal(mob)))
            else -> emptyList()
        }
        // Base 0 puts the fit's fears level with its special goal, drives at 1 and places at 2.
        // The graft's installed goals are not removed, because install removes only DELIRIUM's
        // own.
        install(mob, BehaviorKind.DELIRIUM, special + desireGoals(mob, fit.desires, 0))
    }

    /** The lover is followed and whoever fights it is fought; two animals in love court each other. */
    fun applyLove(mob: Mob, bond: LoveBond) {
        // These lookups are lambdas, so the lover is resolved again and the config read again each
        // time a goal asks; a lover that dies or leaves the level reads as null.
        val lover = { living(mob, bond.target) }
        val love = { HexloveServerConfig.config.love }
        // Courtship needs an animal on both sides: a non-animal lover casts to null.
        val courting = if (mob is Animal) listOf(goal(2, CourtshipGoal(mob, { lover() as? Animal }, { HexloveServerConfig.config.breeding }))) else emptyList()
        install(mob, BehaviorKind.LOVE, listOf(
            goal(1, FollowLoverGoal(mob, lover, { love().combatLeashDistance }, love)),
            target(1, AssistOwnerTargetGoal(mob, lover, love)),
        ) + courting)
        // An animal in love with a player advances on it, as two animals court each other.
        if (mob is Animal) (lover() as? Player)?.let { applyAdvance(mob, it) }
    }

    /** The jealous turns on whoever comes within the configured guard radius of [guarded] and strikes it. */
    fun applyJealousy(mob: Mob, guarded: UUID) {
        install(mob, BehaviorKind.JEALOUSY, listOf(
            target(1, JealousGuardGoal(mob, { living(mob, guarded) }, { HexloveServerConfig.config.jealousy.guardRadius })),
            goal(1, PassiveStrikeGoal(mob, { STRIKE_DAMAGE }, { 1.1 })),
        ))
    }

    fun applySiren(mob: Mob, caller: UUID) {
        install(mob, BehaviorKind.SIREN, goal(1, SirenLureGoal(mob, { living(mob, caller) })))
    }

    fun applyPhantomIdeal(mob: Mob, ideal: UUID) {
        install(mob, BehaviorKind.PHANTOM_IDEAL, goal(1, PhantomIdealGoal(mob, { living(mob, ideal) }, { 1.0 })))
    }

    fun applyAdvance(mob: Mob, player: Player) {
        install(mob, BehaviorKind.ADVANCE, goal(1, AnimalAdvanceGoal(mob, player)))
    }

    /** Takes out [kind]'s goals; the parked goals return once no take-over kind is left. */
    fun remove(mob: Mob, kind: BehaviorKind) {
        // Dropping love drops its advance goal too; the recursion ends because ADVANCE has no such
        // rule.
        if (kind == BehaviorKind.LOVE) remove(mob, BehaviorKind.ADVANCE)
        // Each matching entry is taken out of its own selector at the moment it is dropped from
        // the record.
        installed[mob]?.removeAll { entry ->
            (entry.kind == kind).also { if (it) selector(mob, entry.selector).m_25363_(entry.goal) }
        }
        // held is the first take-over kind still installed after this removal, or null when none
        // is left.
        val held = installed[mob]?.map { it.kind }?.firstOrNull { it in TAKEOVER }
        val list = parked[mob] ?: return
        // Example: with graft and crisis both installed, removing graft retags graft's parked
        // goals as CRISIS, so they stay parked. The later remove(CRISIS) finds held null and gives
        // them back.
        list.replaceAll { if (it.kind == kind && held != null) it.copy(kind = held) else it }
        // Restored goals return only to the goal selector, at the priority they had before being
        // parked.
        list.removeAll { p -> (p.kind == kind).also { if (it) mob.f_21345_.m_25352_(p.priority, p.goal) } }
    }

    /** The goals [kind] has installed on [mob]. */
    fun goals(mob: Mob, kind: BehaviorKind): List<Goal> = installed[mob].orEmpty().filter { it.kind == kind }.map { it.goal }

    /**
     * Fears at [base], drives one below, places two below. A player hunter with a ranged drive
     * snipes; one that shuns the sun hunts only by night.
     */
    private fun desireGoals(mob: Mob, desires: Set<Desire>, base: Int): List<Pending> = desires.map { desire ->
        when (desire) {
            // Hunts every living type that Quarry.UNDEAD would reject.
            Desire.DEVOUR_LIVING -> goal(base + 1, HuntGoal(mob, HUNT_RADIUS) { it.m_6336_() != MobType.f_21641_ })
            // Ranged volley is checked before seek shade, so a donor with both snipes. The volley
            // desire still adds its own RangedVolleyGoal through its branch below.
            Desire.HUNT_PLAYER -> goal(base + 1, when {
                Desire.RANGED_VOLLEY in desires -> SnipeGoal(mob)
                Desire.SEEK_SHADE in desires -> NightHuntGoal(mob, HUNT_RADIUS, Quarry.PLAYERS)
                else -> StalkPlayerGoal(mob, HUNT_RADIUS)
            })
            Desire.HUNT_UNDEAD -> goal(base + 1, HuntGoal(mob, HUNT_RADIUS, Quarry.UNDEAD))
            Desire.RANGED_VOLLEY -> goal(base + 1, RangedVolleyGoal(mob))
            Desire.PROTECT_VILLAGERS -> goal(base + 1, ProtectVillagersGoal(mob))
            Desire.DETONATE -> goal(base + 1, DetonateGoal(mob))
            Desire.RAM -> goal(base + 1, RamGoal(mob))
            Desire.RETALIATE -> goal(base + 1, RetaliateGoal(mob))
            Desire.AVOID_WATER -> goal(base, AvoidWaterGoal(mob))
            Desire.SEEK_WATER -> goal(base + 2, SeekWaterGoal(mob))
            Desire.SEEK_SHELTER -> goal(base + 2, SeekShelterGoal(mob))
            Desire.GRAZE -> goal(base + 2, GrazeGoal(mob))
            Desire.HOARD_GOLD -> goal(base + 2, HoardGoldGoal(mob))
            Desire.PANIC_WHEN_HURT -> goal(base, PanicWhenHurtGoal(mob))
            Desire.FEAR_PLAYER -> goal(base, ShunGoal(mob, 10.0, Quarry.PLAYERS))
            Desire.FEAR_UNDEAD -> goal(base, ShunGoal(mob, 10.0, Quarry.UNDEAD))
            Desire.SHUN_GAZE -> goal(base, ShunGazeGoal(mob))
            Desire.HERD -> goal(base + 2, HerdGoal(mob))
            Desire.SEEK_SHADE -> goal(base + 2, SeekShadeGoal(mob))
            Desire.CLIMB -> goal(base + 2, ClimbGoal(mob))
        }
    }

    /**
     * A goal waiting to be installed, together with the selector it belongs in.
     */
    private class Pending(val priority: Int, val selector: SelectorKind, val goal: Goal)

    private fun goal(priority: Int, goal: Goal) = Pending(priority, SelectorKind.GOAL, goal)
    private fun target(priority: Int, goal: Goal) = Pending(priority, SelectorKind.TARGET, goal)
    private fun install(mob: Mob, kind: BehaviorKind, goal: Pending) = install(mob, kind, listOf(goal))

    /** Replaces [kind]'s goals with [goals], parking the mob's own goals for a take-over kind. */
    private fun install(mob: Mob, kind: BehaviorKind, goals: List<Pending>) {
        /**
         * Removing first turns a repeated apply into a replacement. For a take-over kind, its
         * parked goals are restored and then parked again at once under the same kind.
         */
        remove(mob, kind)
        if (kind in TAKEOVER) {
            // Only goal-selector entries that are not HexloveGoal are parked; target-selector
            // goals stay active throughout.
            val own = mob.f_21345_.m_148105_().filter { it.goal !is HexloveGoal }
            own.forEach { mob.f_21345_.m_25363_(it.goal) }
            // Parked goals are appended, so one mob can hold parked entries under several kinds at
            // once.
            parked.getOrPut(mob) { mutableListOf() } += own.map { ParkedGoal(kind, it.priority, it.goal) }
        }
        val list = installed.getOrPut(mob) { mutableListOf() }
        for (p in goals) {
            selector(mob, p.selector).m_25352_(p.priority, p.goal)
            list += InstalledGoal(kind, p.selector, p.goal)
        }
    }

    /**
     * GOAL entries go to f_21345_, where parking and restoring also act; TARGET entries go to
     * f_21346_.
     */
    private fun selector(mob: Mob, kind: SelectorKind) = if (kind == SelectorKind.GOAL) mob.f_21345_ else mob.f_21346_

    /** The living entity with [id] in [mob]'s level, if it is there and alive. */
    private fun living(mob: Mob, id: UUID): LivingEntity? =
        ((mob.m_9236_() as? ServerLevel)?.m_8791_(id) as? LivingEntity)?.takeIf { it.m_6084_() }
}
