package io.github.zallenex.hexlove.spell.cast

import io.github.zallenex.hexlove.entity.spell.SpellStasisEntity
import io.github.zallenex.hexlove.registry.HexloveEntities
import io.github.zallenex.hexlove.registry.HexloveSounds
import io.github.zallenex.hexlove.spell.Spell
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.SpellStats
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3

/**
 * Creates Stasis entities and wakes them later; thaw relaunches through [SpellCast.launchNow].
 */
object SpellStasis {

    /**
     * Spawns a [SpellStasisEntity] holding [spell], storing the cast-time inputs so the thaw launch
     * reproduces the original cast (same spell, charged/merchant, aim).
     *
     * @param muzzle the cast origin.
     * @param aim    the cast aim point.
     * @param frozenRiderSpeed speed passed to [SpellCast.launchNow] on thaw.
     */
    fun freeze(
        level: ServerLevel,
        caster: ServerPlayer,
        spell: Spell,
        charged: Boolean,
        merchantStacks: Int,
        muzzle: Vec3,
        aim: Vec3,
        frozenRiderSpeed: Double = Double.NaN,
    ) {
        // Unchecked cast: the registry holder's value is assumed to build SpellStasisEntity.
        val e = SpellStasisEntity(
            @Suppress("UNCHECKED_CAST")
            (HexloveEntities.SPELL_STASIS.value as EntityType<SpellStasisEntity>),
            level,
        )
        val core = SpellFx.coreColourOf(spell)
        val shell = SpellFx.colourOf(spell)
        e.initFreeze(spell, caster, muzzle, aim, merchantStacks, charged, core, shell, frozenRiderSpeed)
        level.m_7967_(e)
        level.m_6263_(null, e.m_20185_(), e.m_20186_(), e.m_20189_(), HexloveSounds.CRYSTALLIZED_AFFECTION_STRAIN.value,
            SoundSource.PLAYERS, 0.85f, 1.45f)
    }

    /** Re-launches a frozen spell from [entity]'s position, or discards the cage if its caster
     *  or spell is gone. */
    @Suppress("UNUSED_PARAMETER")
    fun thaw(entity: SpellStasisEntity, triggerer: LivingEntity?) {
        // A cage discarded by an earlier thaw fails this check, so each cage relaunches at most
        // once.
        if (!entity.m_6084_()) return
        val level = entity.m_9236_() as? ServerLevel ?: return
        // The caster is looked up among online players by UUID, so it is null while the caster is
        // offline.
        val caster = entity.casterUuid?.let { level.m_7654_().m_6846_().m_11259_(it) }
        val spell = entity.spell()
        if (caster == null || spell == null) {
            // Caster offline or no spell — discard the cage so it doesn't sit around forever.
            entity.m_146870_(); return
        }

        val centre = entity.m_20182_()
        val aimDelta = entity.aim.m_82546_(entity.muzzle)
        // A zero-length aim, with aim equal to muzzle, cannot be normalised, so the launch falls
        // back to +Z.
        val launchDirection = if (aimDelta.m_82556_() > 1.0E-6) aimDelta.m_82541_()
        else Vec3(0.0, 0.0, 1.0)
        val stats = spell.stats()

        // A TOUCH has no projectile direction to keep, so it retargets to the nearest enemy
        // around the cage; other forms keep their original aim.
        val effectiveAim: Vec3 = when (entity.form) {
            // Range is floored at 4 blocks. Example: range 2 aims 4 blocks along launchDirection
            // from the centre.
            SpellForm.TOUCH -> nearestEnemyPoint(entity, caster, stats)
                ?: centre.m_82549_(launchDirection.m_82490_(stats.range.coerceAtLeast(4.0)))
            else -> centre.m_82549_(launchDirection.m_82490_(stats.range.coerceAtLeast(4.0)))
        }
        // Release sound.
        level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
            HexloveSounds.CRYSTALLIZED_AFFECTION_BURST.value, SoundSource.PLAYERS, 0.7f, 1.6f)
        // Discarded before the launch, so any later thaw of this cage stops at the alive check.
        entity.m_146870_()
        // Both origin arguments are the cage centre, so the relaunch starts at the cage, not at
        // the caster.
        SpellCast.launchNow(
            level,
            caster,
            spell,
            entity.chargedAtFreeze,
            centre,
            effectiveAim,
            entity.merchantStacks,
            centre,
            centre,
            true,
            entity.frozenRiderSpeed,
            stats,
        )
    }

    /** Finds the nearest living non-caster, non-player entity within a box of half-width
     * `max(width * 3, 4)` around the cage and returns its centre — the retarget point for a TOUCH.
     * Null if no valid target is in range. */
    private fun nearestEnemyPoint(entity: SpellStasisEntity, caster: Player, stats: SpellStats): Vec3? {
        // Example: width 1 gives reach 4 and an 8-block box; width 2 gives reach 6 and a 12-block
        // box.
        val reach = (stats.width * 3.0).coerceAtLeast(4.0)
        // The sizes passed are full edge lengths, hence reach * 2 for a half-width of reach.
        val box = AABB.m_165882_(entity.m_20182_(), reach * 2, reach * 2, reach * 2)
        val victim = entity.m_9236_()
            .m_6443_(LivingEntity::class.java, box) { it !== caster && it.m_6084_() && it !is Player }
            .minByOrNull { it.m_20182_().m_82557_(entity.m_20182_()) }
            ?: return null
        // Aims at mid-height of the victim rather than at its feet.
        return victim.m_20182_().m_82520_(0.0, victim.m_20206_() * 0.5, 0.0)
    }

    /** Force-thaw every Stasis Field currently caged by [caster]. */
    fun thawAllOf(caster: ServerPlayer) {
        val level: ServerLevel = caster.m_284548_()
        // Only cages in the caster's level within 256 blocks on each axis are found.
        val box = AABB.m_165882_(caster.m_20182_(), 512.0, 512.0, 512.0)
        val fields = level.m_6443_(SpellStasisEntity::class.java, box) {
            it.casterUuid == caster.m_20148_()
        }
        fields.forEach { thaw(it, null) }
    }
}
