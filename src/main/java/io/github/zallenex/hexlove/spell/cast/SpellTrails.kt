/*
 * Draws client-side particle tails behind moving spell projectiles. emit takes the projectile's
 * position, motion, style mask and tick age, and turns the mask into an ordered list of styles. It
 * adds a periodic shell-colour puff and finds a tail point a quarter block behind the motion. It
 * then passes each style whose turn it is to emitStyle. emitStyle picks the particles for a style,
 * mostly through put, which scatters them in a small cube around the tail, and several styles add
 * extra particles on random rolls from the level's RandomSource.
 */
package io.github.zallenex.hexlove.spell.cast

import at.petrak.hexcasting.common.particles.ConjureParticleOptions
import io.github.zallenex.hexlove.registry.HexloveParticles
import io.github.zallenex.hexlove.spell.SpellLook
import io.github.zallenex.hexlove.spell.TrailStyle
import net.minecraft.core.particles.ItemParticleOption
import net.minecraft.core.particles.ParticleOptions
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.util.RandomSource
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3

object SpellTrails {

    /** Base tick interval between trail emissions. */
    private const val PERIOD = 2

    /**
     * Projectile speed needed for each RAM swirl; the swirl count is speed divided by this,
     * truncated, and capped at RAM_MAX_SWIRLS.
     */
    private const val RAM_SWIRL_PER_SPEED = 0.75
    private const val RAM_MAX_SWIRLS = 3
    /**
     * Number of GALE streak particles laid along the tail direction, each a further 1.6 × back
     * behind the one before.
     */
    private const val GALE_STREAKS = 4
    /**
     * RGB tint given to ConjureParticleOptions for the EMERALD puff.
     */
    private const val EMERALD_TONE = 0x17DD62

    /**
     * Emits the styled tail for a projectile on the client. Does nothing on the server or when
     * [mask] is empty.
     *
     * @param velocity the motion the tail streams against
     * @param coreColour the hex colour, used by tints & glows
     * @param age projectile tick age
     */
    fun emit(
        level: Level,
        at: Vec3,
        velocity: Vec3,
        mask: Int,
        shellColour: Int,
        coreColour: Int,
        age: Int
    ) {
        if (!level.isClientSide || mask == 0) return
        val styles = SpellLook.topTrails(mask)
        // A non-zero mask can still resolve to no styles, which also ends the call here.
        if (styles.isEmpty()) return
        // The shell-colour puff comes every PERIOD ticks. It is left out whenever ZALLENEX is among
        // the styles.
        if (age % PERIOD == 0 &&
            !styles.contains(TrailStyle.ZALLENEX)
        ) {
            level.addParticle(ConjureParticleOptions(shellColour), at.x, at.y, at.z, 0.0, 0.0, 0.0)
        }

        // back points opposite the motion with length 0.25, so tail sits a quarter block behind
        // at. Near-zero motion (lengthSqr up to 1e-6) gives a zero back, which puts the tail on
        // the projectile and zeroes every back-based drift below.
        val back = if (velocity.lengthSqr() > 1.0e-6) velocity.normalize().scale(-0.25) else Vec3.ZERO
        val tail = at.add(back)
        val speed = velocity.length()
        // The style at index i fires when (age + 2i) is a multiple of PERIOD + i, so it emits
        // every 2 + i ticks with a shifted phase. Index 0 fires at ages 0, 2, 4, index 1 at 1, 4,
        // 7, and index 2 at 0, 4, 8, so later styles emit less often.
        styles.forEachIndexed { index, style ->
            if ((age + index * PERIOD) % (PERIOD + index) != 0) return@forEachIndexed
            emitStyle(level, style, tail, back, coreColour, speed)
        }
    }

    private fun emitStyle(
        level: Level,
        style: TrailStyle,
        tail: Vec3,
        back: Vec3,
        coreColour: Int,
        speed: Double
    ) {
        // Each branch places a main particle and then optional extras; nextInt(n) == 0 gives each
        // extra a 1-in-n chance per call.
        val rng = level.random
        when (style) {
            TrailStyle.DUST ->
                put(level, tail, rng, ConjureParticleOptions(coreColour), spread = 0.12)

            TrailStyle.SPARK -> {
                put(level, tail, rng, ParticleTypes.CRIT)
                if (rng.nextInt(3) == 0) put(level, tail, rng, ParticleTypes.ELECTRIC_SPARK)
            }

            TrailStyle.DROPLET -> {
                put(level, tail, rng, ParticleTypes.SPLASH, vy = -0.02)
                if (rng.nextInt(4) == 0) put(level, tail, rng, ParticleTypes.FALLING_WATER)
            }

            TrailStyle.FEATHER ->
                put(level, tail, rng, ParticleTypes.CLOUD,
                    jitter(rng, 0.02), 0.015, jitter(rng, 0.02), spread = 0.14)

            TrailStyle.WEB -> {
                put(level, tail, rng, ParticleTypes.SPORE_BLOSSOM_AIR, spread = 0.16)
                if (rng.nextInt(5) == 0) put(level, tail, rng, ConjureParticleOptions(0xD8D8D8))
            }

            TrailStyle.ROT -> {
                put(level, tail, rng, ParticleTypes.MYCELIUM, spread = 0.14)
                if (rng.nextInt(4) == 0) put(level, tail, rng, ConjureParticleOptions(0x5A7A32))
            }

            TrailStyle.SMOKE ->
                put(level, tail, rng, ParticleTypes.SMOKE, vy = 0.01, spread = 0.1)

            TrailStyle.FLAME -> {
                put(level, tail, rng, ParticleTypes.FLAME, vy = 0.01)
                if (rng.nextInt(6) == 0) put(level, tail, rng, ParticleTypes.LAVA)
            }

            TrailStyle.INK ->
                put(level, tail, rng, ParticleTypes.SQUID_INK, back.x * 0.2, back.y * 0.2, back.z * 0.2, spread = 0.12)

            TrailStyle.FROST -> {
                put(level, tail, rng, ParticleTypes.SNOWFLAKE, vy = -0.01)
                if (rng.nextInt(5) == 0) put(level, tail, rng, ParticleTypes.WHITE_ASH)
            }

            TrailStyle.GLOW -> {
                put(level, tail, rng, ParticleTypes.END_ROD, spread = 0.06)
                if (rng.nextInt(4) == 0) put(level, tail, rng, ParticleTypes.GLOW)
            }

            TrailStyle.GALE -> {
                // Streak i sits at tail + i × 1.6 × back. With back length 0.25 the streaks are
                // 0.4 blocks apart, running from 0 to 1.2 blocks behind the tail, and each is
                // jittered by up to ±0.025.
                val step = back.scale(1.6)
                repeat(GALE_STREAKS) { i ->
                    val p = tail.add(step.scale(i.toDouble()))
                    level.addParticle(ConjureParticleOptions(coreColour),
                        p.x + jitter(rng, 0.05), p.y + jitter(rng, 0.05), p.z + jitter(rng, 0.05),
                        0.0, 0.0, 0.0)
                }
                // One call in three adds a cloud that drifts with only the horizontal part of
                // back.
                if (rng.nextInt(3) == 0)
                    put(level, tail, rng, ParticleTypes.CLOUD,
                        back.x, 0.0, back.z, spread = 0.1)
            }

            TrailStyle.EMERALD -> {
                put(level, tail, rng, ConjureParticleOptions(EMERALD_TONE), spread = 0.12)
                if (rng.nextInt(2) == 0) put(level, tail, rng, ParticleTypes.HAPPY_VILLAGER, spread = 0.18)
                if (rng.nextInt(4) == 0)
                    put(level, tail, rng, EMERALD_SHARD, jitter(rng, 0.04), 0.03, jitter(rng, 0.04), spread = 0.1)
            }

            TrailStyle.ZALLENEX -> {
                put(level, tail, rng, HexloveParticles.ZALLENEX_STITCH.value,
                    back.x * 0.16, back.y * 0.16, back.z * 0.16, spread = 0.08)

                // A roll of 0–4 gives a curl (5 in 8), 5 gives a ribbon (1 in 8), and 6–7 give a
                // glint (2 in 8); the curl also gets a slight upward drift.
                when (rng.nextInt(8)) {
                    in 0..4 -> put(level, tail, rng, HexloveParticles.ZALLENEX_CURL.value,
                        back.x * 0.1, back.y * 0.1 + 0.008, back.z * 0.1, spread = 0.12)

                    5 -> put(level, tail, rng, HexloveParticles.ZALLENEX_RIBBON.value,
                        back.x * 0.22, back.y * 0.22, back.z * 0.22, spread = 0.09)

                    else -> put(level, tail, rng, HexloveParticles.ZALLENEX_GLINT.value, spread = 0.06)
                }
            }

            TrailStyle.RAM -> {
                put(level, tail, rng, HexloveParticles.RAM_DUST.value,
                    back.x * 0.5, back.y * 0.5 - 0.01, back.z * 0.5, spread = 0.14)

                // Faster shots get more swirls. Speed 1.6 gives 1.6 / 0.75 = 2.13, which truncates
                // to 2. Below 0.75 there are none, and any speed of 2.25 or more reaches the cap
                // of 3.
                val swirls = (speed / RAM_SWIRL_PER_SPEED).toInt().coerceIn(0, RAM_MAX_SWIRLS)
                repeat(swirls) { i ->
                    val p = tail.add(back.scale(1.0 + i * 0.9))
                    level.addParticle(HexloveParticles.RAM_SWIRL.value,
                        p.x + jitter(rng, 0.09), p.y + jitter(rng, 0.09), p.z + jitter(rng, 0.09),
                        back.x * 0.6, back.y * 0.6, back.z * 0.6)
                }
            }

            TrailStyle.QUICKSAND -> {
                put(level, tail, rng, HexloveParticles.QUICKSAND_GRAIN.value,
                    back.x * 0.35, -0.02, back.z * 0.35, spread = 0.13)

                if (rng.nextInt(6) == 0) put(level, tail, rng, HexloveParticles.QUICKSAND_BUBBLE.value, spread = 0.1)
            }

            else -> {}
        }
    }

    /**
     * Returns a uniform offset in [-scale/2, scale/2), so scale is the full width of the range.
     */
    private fun jitter(rng: RandomSource, scale: Double): Double = (rng.nextDouble() - 0.5) * scale

    /**
     * Spawns p at at with the given velocity, shifted on each axis by jitter(spread), so particles
     * fill a cube of side spread centred on that point.
     */
    private fun put(
        level: Level, at: Vec3, rng: RandomSource, p: ParticleOptions,
        vx: Double = 0.0, vy: Double = 0.0, vz: Double = 0.0, spread: Double = 0.08
    ) {
        level.addParticle(p, at.x + jitter(rng, spread), at.y + jitter(rng, spread),
            at.z + jitter(rng, spread), vx, vy, vz)
    }

    /**
     * Built once and reused for every EMERALD shard particle.
     */
    private val EMERALD_SHARD: ItemParticleOption =
        ItemParticleOption(ParticleTypes.ITEM, ItemStack(Items.EMERALD))
}
