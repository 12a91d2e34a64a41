/*
 * Checks the mod's registrars against the host's built-in registries. Entries must sit under
 * hexlove ids, and each holder's value must be the same object the registry returns. The sound
 * list must match sounds.json, and a holder read before its registrar's init must throw. The
 * snotted effect must apply its attribute modifiers and remove them when it runs out.
 */
package io.github.zallenex.hexlove.registry

import io.github.zallenex.hexlove.Hexlove
import com.google.gson.JsonParser
import io.github.zallenex.hexlove.HexloveFixture
import io.github.zallenex.hexlove.effect.SnottedEffect
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.core.registries.Registries
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.effect.MobEffect
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.level.Level
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class HexloveRegistryTest {
    @Test
    fun `init puts every registrar's entries into the host registries under hexlove ids`() {
        HexloveFixture.start()
        assertEquals(ResourceLocation("hexlove", "x"), Hexlove.id("x"))
        assertTrue(BuiltInRegistries.MOB_EFFECT.get(Hexlove.id("snotted")) is SnottedEffect)
        assertSame(HexloveEffects.SNOTTED.value, BuiltInRegistries.MOB_EFFECT.get(Hexlove.id("snotted")))
        val bolt = BuiltInRegistries.SOUND_EVENT.get(Hexlove.id("spell_form_bolt_cast"))
        assertSame(HexloveSounds.SPELL_FORM_BOLT_CAST.value, bolt)
        assertEquals(Hexlove.id("spell_form_bolt_cast"), bolt.location)
        // The stitch particle holder is registered under the path vardel_stitch, so the holder's
        // name and the registry path differ.
        assertSame(HexloveParticles.ZALLENEX_STITCH.value, BuiltInRegistries.PARTICLE_TYPE.get(Hexlove.id("vardel_stitch")))
        // The two particle types must answer this flag query in opposite ways.
        assertTrue(HexloveParticles.ZALLENEX_STITCH.value.m_123742_())
        assertFalse(HexloveParticles.DROWNING_DROP.value.m_123742_())
        assertTrue(BuiltInRegistries.ITEM.get(Hexlove.id("brass_infuser")) is io.github.zallenex.hexlove.item.InfuserItem)
        assertSame(HexloveBlocks.LAUDANUM_BLOCK.value, (HexloveItems.LAUDANUM_BLOCK.value as net.minecraft.world.item.BlockItem).block)
        // The menu needs a live player inventory, so a server is started first.
        val player = HexloveFixture.start().startServer().player
        // Building the crystallized menu type must give an InfuserMenu with the crystallized tier.
        assertEquals(io.github.zallenex.hexlove.item.InfuserTier.CRYSTALLIZED, (HexloveMenus.CRYSTALLIZED_INFUSER.value.create(1, player.inventory) as io.github.zallenex.hexlove.menu.InfuserMenu).tier)
        assertTrue(HexloveTags.THREAD_IMMUNE.contains(ResourceLocation("minecraft", "wither")))
    }

    @Test
    fun `sounds json defines every registered hexlove sound`() {
        HexloveFixture.start()
        val json = javaClass.getResource("/assets/hexlove/sounds.json")!!.readText()
        val defined = JsonParser.parseString(json).asJsonObject.keySet()
        val registered = BuiltInRegistries.SOUND_EVENT.keySet().filter { it.namespace == "hexlove" }.map { it.path }
        // Set equality fails in both directions: for a registered sound missing from the json, and
        // for a json entry with no registered sound.
        assertEquals(registered.toSet(), defined)
    }

    @Test
    fun `an entry cannot be read before its registrar has registered it`() {
        // Registering only records the entry, so reading value before init throws
        // IllegalStateException. The test_ prefix is what the language test filters out, since
        // this entry stays in the shared registry for the rest of the JVM.
        val late = object : HexloveRegistrar<MobEffect>(Registries.MOB_EFFECT, { BuiltInRegistries.MOB_EFFECT }) {
            val SNOT = register("test_late_snot") { SnottedEffect() }
        }
        assertThrows(IllegalStateException::class.java) { late.SNOT.value }
        late.init()
        assertSame(late.SNOT.value, BuiltInRegistries.MOB_EFFECT.get(Hexlove.id("test_late_snot")))
    }

    @Test
    fun `snotted slows and weakens while it lasts and lets go when it runs out`() {
        val level = HexloveFixture.start().startServer().level
        val mob = EntityType.CREEPER.create(level)
        // Duration 2 ticks, amplifier 1.
        mob.addEffect(MobEffectInstance(SnottedEffect(), 2, 1))
        // At this amplifier the speed must be the 0.7 base times 0.4, and the attack damage must
        // be the 2.0 base minus 8, which is -6.
        assertEquals(0.7 * 0.4, mob.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9)
        assertEquals(2.0 - 8.0, mob.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9)
        // Two ticks use up the 2-tick duration, after which both attributes must be back at base,
        // so the modifiers leave with the effect.
        mob.tick()
        mob.tick()
        assertTrue(mob.activeEffects.isEmpty())
        assertEquals(0.7, mob.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9)
        assertEquals(2.0, mob.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9)
    }
}
