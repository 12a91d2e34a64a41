/*
 * Checks thread mods tier by tier. Every mod in each tier resolves from its own donor and looks
 * different from the fallback. A repeated donor adds damped stats, extra time-stacking threads
 * lengthen the charge, and a plain cow-core bolt carrying one tier's mod applies that mod's
 * mechanic to a squid. The companion's tiers and mechanics feed the two parameterized tests, and
 * each world is given 64 laudanum in slot 9 so that SpellCast.cast can pay.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.bond.ThreadStore
import io.github.zallenex.hexlove.entity.spell.AreaKind
import io.github.zallenex.hexlove.entity.spell.SpellAreaEntity
import io.github.zallenex.hexlove.item.ContentWorld
import io.github.zallenex.hexlove.registry.HexloveItems
import io.github.zallenex.hexlove.soul.ZallenexEasterEgg
import io.github.zallenex.hexlove.spell.Spell
import io.github.zallenex.hexlove.spell.ThreadMod
import io.github.zallenex.hexlove.spell.ThreadMods
import io.github.zallenex.hexlove.spell.WovenThread
import io.github.zallenex.hexlove.spell.cast.SpellCast
import io.github.zallenex.hexlove.spell.cast.SpellNeutral
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.animal.Squid
import net.minecraft.world.entity.projectile.Snowball
import net.minecraft.world.item.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Named
import org.junit.jupiter.api.Test
import org.junit.jupiter.params.ParameterizedTest
import org.junit.jupiter.params.provider.Arguments.arguments
import org.junit.jupiter.params.provider.MethodSource

class ThreadTiersTest {
    private fun t(path: String) = WovenThread(ResourceLocation("minecraft", path), 100, true)

    @ParameterizedTest
    @MethodSource("tiers")
    fun `every donor of a tier resolves to its own mod with a look of its own`(tier: List<ThreadMod>) {
        val fallback = ThreadMods.FALLBACK
        for (mod in tier) {
            // The zallenex mod has no minecraft donor, so its donor comes from
            // ZallenexEasterEgg.DONOR.
            val donor = if (mod.path == "zallenex") ZallenexEasterEgg.DONOR else ResourceLocation("minecraft", mod.path)
            // assertSame demands the registered instance itself, not an equal copy.
            assertSame(mod, ThreadMods.of(donor), mod.path)
            // A mod passes if either its native form or its trail differs from FALLBACK's, so none
            // looks exactly like the fallback.
            assertTrue(mod.nativeForm != fallback.nativeForm || mod.trail != fallback.trail, mod.path)
        }
    }

    @Test
    fun `a repeated donor adds its stats damped`() {
        val once = Spell(t("pig"), emptyList(), 0.0, "a", null).stats().potency
        val twice = Spell(t("pig"), listOf(t("pig")), 0.0, "a", null).stats().potency
        val other = Spell(t("pig"), listOf(t("zombie")), 0.0, "a", null).stats().potency
        // With two pig threads, the second adds only SAME_DONOR_STAT_DAMPING of potency, while a
        // zombie mod adds its full 2.
        assertEquals(once + Spell.SAME_DONOR_STAT_DAMPING, twice, 1e-9) // pig adds 1 potency
        assertEquals(once + 2.0, other, 1e-9) // zombie adds 2, undamped
    }

    @Test
    fun `each time-stacking thread past the first adds two base charges`() {
        // spell(n) puts n pillager threads on a pig core.
        fun spell(pillagers: Int) = Spell(t("pig"), List(pillagers) { t("pillager") }, 0.0, "a", null)
        assertFalse(spell(0).chargeable)
        assertTrue(spell(1).chargeable)
        // A spell with no pillager or one pillager reads 20 ticks, and each further pillager adds
        // 40: 60 for two, 100 for three. With none, the spell is still not chargeable.
        assertEquals(listOf(20, 20, 60, 100), (0..3).map { spell(it).chargeTicks })
    }

    @ParameterizedTest
    @MethodSource("mechanics")
    fun `a plain bolt carrying a tier's mod applies that mod's mechanic`(mod: String, applied: (ContentWorld, Squid) -> Boolean) {
        val world = ContentWorld()
        world.player.inventory.setItem(9, ItemStack(HexloveItems.LAUDANUM.value, 64))
        // The squid waits 3 blocks ahead along +z, in the bolt's path.
        val squid = EntityType.SQUID.create(world.level)
        squid.setPos(0.0, 0.0, 3.0)
        world.level.addFreshEntity(squid)
        // cast must return true, so a refused cast fails here rather than in the check.
        assertTrue(SpellCast.cast(world.level, world.player, Spell(t("cow"), listOf(t(mod)), 0.0, "a", null), false))
        // 60 ticks let the bolt land and the mod's effect show before the check runs.
        world.tick(60)
        assertTrue(applied(world, squid), mod)
    }

    @Test
    fun `a snow golem's bolt hits a fireproof blaze twice as hard as a creeper`() {
        fun loss(type: EntityType<out Mob>): Float {
            val world = ContentWorld()
            world.player.inventory.setItem(9, ItemStack(HexloveItems.LAUDANUM.value, 64))
            // The !! is needed because create's result type allows null.
            val mob = type.create(world.level)!!.also { it.setPos(0.0, 0.0, 3.0); world.level.addFreshEntity(it) }
            SpellCast.cast(world.level, world.player, Spell(t("cow"), listOf(t("snow_golem")), 0.0, "a", null), false)
            world.tick(60)
            return mob.maxHealth - mob.health
        }
        // Exact equality: the blaze must lose exactly twice what the creeper loses.
        assertEquals(2 * loss(EntityType.CREEPER), loss(EntityType.BLAZE))
    }

    companion object {
        /**
         * Index 6 is the Zallenex list, so it is named apart from T1 to T6.
         */
        @JvmStatic
        fun tiers() = listOf(ModsT1.all(), ModsT2.all(), ModsT3.all(), ModsT4.all(), ModsT5.all(), ModsT6.all(), ModsZallenex.all())
            .mapIndexed { i, tier -> Named.of(if (i == 6) "Zallenex" else "T${i + 1}", tier) }

        /**
         * Each row pairs a donor path with a check on the world and the struck squid.
         */
        @JvmStatic
        fun mechanics() = listOf(
            // T2: ink clouds where it hits; T3: the target freezes; T4: a real snowball flies too and slows the target to II.
            arguments("squid", { w: ContentWorld, _: Squid -> w.level.allEntities().any { it is SpellAreaEntity && it.kindOrdinal == AreaKind.SQUID_INK.ordinal } }),
            arguments("polar_bear", { _: ContentWorld, s: Squid -> s.ticksFrozen >= 100 }),
            arguments("snow_golem", { w: ContentWorld, s: Squid -> w.level.allEntities().any { it is Snowball } && s.getEffect(MobEffects.MOVEMENT_SLOWDOWN)?.amplifier == 1 }),
            // T5: the target turns neutral; T6: it levitates; Zallenex: it falls into a crisis.
            arguments("wandering_trader", { _: ContentWorld, s: Squid -> SpellNeutral.isNeutral(s) }),
            arguments("shulker", { _: ContentWorld, s: Squid -> s.hasEffect(MobEffects.LEVITATION) }),
            arguments("zallenex", { _: ContentWorld, s: Squid -> ThreadStore.crisis(s) != null }),
        )
    }
}
