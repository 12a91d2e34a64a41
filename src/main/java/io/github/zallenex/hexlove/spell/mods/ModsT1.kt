/*
 * Declares six first-tier mods through the mod builder and hands them to ThreadMods via all().
 * Each sets a form and trail plus base stats. Zombie marks its target on hit, while creeper, pig
 * and sheep leave an area through spawnArea, which centres it on ctx.point and defers to
 * spawnAreaAt.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.entity.spell.AreaKind
import io.github.zallenex.hexlove.entity.spell.SpellAreaEntity
import io.github.zallenex.hexlove.registry.HexloveEntities
import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.SpellShape
import io.github.zallenex.hexlove.spell.ThreadMod
import io.github.zallenex.hexlove.spell.TrailStyle
import io.github.zallenex.hexlove.spell.cast.ZombieMarks
import io.github.zallenex.hexlove.spell.mod
import net.minecraft.world.phys.Vec3

/**
 * First-tier thread mods: zombie, skeleton, spider, creeper, pig and sheep, plus the area helpers
 * every tier uses to leave a lingering [SpellAreaEntity] behind a hit.
 */
object ModsT1 {

    private val ZOMBIE = mod("zombie") {
        form = SpellForm.TOUCH; trail = TrailStyle.ROT; damage(2.0)
        // A hit with no target leaves nothing to mark.
        onHit { ctx -> ctx.target?.let { ZombieMarks.mark(it, ctx.caster) } }
    }

    private val SKELETON = mod("skeleton") {
        form = SpellForm.BOLT; trail = TrailStyle.DUST; shape = SpellShape.ELONGATED
        chargeable = true; damage(1.0); range(4.0)
    }

    private val SPIDER = mod("spider") { form = SpellForm.TOUCH; trail = TrailStyle.WEB; shape = SpellShape.SEGMENTED; damage(1.0) }

    private val CREEPER = mod("creeper") {
        form = SpellForm.AURA; trail = TrailStyle.SPARK; damage(2.0); knockback(1.0)
        // A blast of radius 2.5 for 20 ticks, striking every 10, gives two periods; pig mud gets
        // ten and sheep wool five over their 100 ticks.
        onHit { ctx -> spawnArea(ctx, AreaKind.CREEPER_BLAST, 2.5, 20, 10) }
    }

    private val PIG = mod("pig") {
        form = SpellForm.BOLT; trail = TrailStyle.DROPLET; damage(1.0)
        onHit { ctx -> spawnArea(ctx, AreaKind.PIG_MUD, 2.0, 100, 10) }
    }

    private val SHEEP = mod("sheep") {
        form = SpellForm.BEAM; trail = TrailStyle.FEATHER; damage(1.0)
        onHit { ctx -> spawnArea(ctx, AreaKind.SHEEP_WOOL, 2.0, 100, 20) }
    }

    /** A [kind] area of [radius] at the cast's current point, striking every [periodTicks] for [lifetimeTicks]. */
    fun spawnArea(ctx: SpellCtx, kind: AreaKind, radius: Double, lifetimeTicks: Int, periodTicks: Int) =
        spawnAreaAt(ctx, kind, ctx.point, radius, lifetimeTicks, periodTicks)

    /** As [spawnArea], centred on [at]; the area belongs to the caster and remembers the cast. */
    fun spawnAreaAt(ctx: SpellCtx, kind: AreaKind, at: Vec3, radius: Double, lifetimeTicks: Int, periodTicks: Int) {
        val area = SpellAreaEntity(HexloveEntities.SPELL_AREA.value, ctx.level)
        // The kind is passed as its ordinal, so reordering AreaKind changes which kind a given
        // number names.
        area.initArea(kind.ordinal, at, radius, lifetimeTicks, periodTicks)
        area.owner = ctx.caster
        area.rememberCast(ctx)
        // Owner and cast are set before the entity joins the level, so it never exists there
        // without them.
        ctx.level.addFreshEntity(area)
    }

    fun all(): List<ThreadMod> = listOf(ZOMBIE, SKELETON, SPIDER, CREEPER, PIG, SHEEP)
}
