package io.github.zallenex.hexlove.behavior.goals

import io.github.zallenex.hexlove.registry.HexloveTags
import kotlin.math.sqrt
import net.minecraft.server.level.ServerLevel
import net.minecraft.sounds.SoundEvents
import net.minecraft.world.InteractionHand
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.animal.SnowGolem
import net.minecraft.world.entity.monster.Blaze
import net.minecraft.world.entity.monster.Ghast
import net.minecraft.world.entity.player.Player
import net.minecraft.world.entity.projectile.Arrow
import net.minecraft.world.entity.projectile.LargeFireball
import net.minecraft.world.entity.projectile.SmallFireball
import net.minecraft.world.entity.projectile.Snowball
import net.minecraft.world.item.Items

/** How hard a body hits when it has no attack damage attribute. */
const val BARE_BODY_DAMAGE = 2f

private const val TARGET_SCAN_INTERVAL = 10

/**
 * Strike [victim] with this body. A body with an attack damage attribute uses its own melee
 * attack; one without deals [bareDamage] of mob-attack damage. A body whose kind carries the
 * no-melee tag does nothing here at all.
 */
fun Mob.strikeWithBody(victim: LivingEntity, bareDamage: Float = BARE_BODY_DAMAGE) {
    // The tag check comes first, so a tagged body returns before any of the calls below run.
    if (m_6095_().m_204039_(HexloveTags.NO_MELEE)) return
    m_6674_(InteractionHand.MAIN_HAND)
    // When this attribute is missing, bareDamage goes straight to the victim through a damage
    // source built from this body.
    if (m_21051_(Attributes.f_22281_) != null) {
        m_7327_(victim)
    } else {
        victim.m_6469_(m_269291_().m_269333_(this), bareDamage)
    }
}

/**
 * Does this body have anything it likes to hurt people with at range? Golems throw, blazes and
 * ghasts breathe fire, and ranged weapons are what they are.
 */
fun Mob.hasRangedBody(): Boolean {
    // These three kinds count as ranged whatever they hold. The two item checks match the two
    // held-item branches in launchAlong.
    if (this is SnowGolem || this is Blaze || this is Ghast) return true
    val held = m_21205_()
    return held.m_150930_(Items.f_42411_) || held.m_150930_(Items.f_42717_)
}

/** Fire this body's ranged attack at the lower third of [victim]. Returns false when it has none. */
fun Mob.launchAtWithBody(victim: LivingEntity): Boolean {
    // The aim starts 0.1 below m_20188_(), the same offset launchAlong uses, so dy measures from
    // the real launch height.
    val startY = m_20188_() - 0.1f
    return launchAlong(
        victim.m_20185_() - m_20185_(),
        victim.m_20227_(0.3333) - startY,
        victim.m_20189_() - m_20189_(),
    )
}

/**
 * Fire along ([dx], [dy], [dz]) on a server level: ghasts and blazes shoot fireballs, snow golems
 * throw snowballs, and a held ranged weapon looses an arrow. Returns whether anything was launched.
 */
fun Mob.launchAlong(dx: Double, dy: Double, dz: Double): Boolean {
    // Off a server level nothing spawns and false is returned.
    val serverLevel = m_9236_() as? ServerLevel ?: return false
    val hand = m_21205_()
    val startY = m_20188_() - 0.1f
    // This horizontal distance adds lift for long throws. At dx=3, dz=4 it is 5, so snowballs and
    // the first held item add 1.0 to dy and the second adds 0.5.
    val horizontal = sqrt(dx * dx + dz * dz)
    // Kind checks come before held items, so a ghast, blaze or golem holding a ranged item still
    // uses its own attack.
    return when {
        this is Ghast -> {
            val fb = LargeFireball(serverLevel, this, dx, dy, dz, 1)
            // The large fireball starts a tenth of the way along the aim, at half height plus 0.5.
            fb.m_6034_(m_20185_() + dx * 0.1, m_20186_() + m_20206_() * 0.5 + 0.5, m_20189_() + dz * 0.1)
            serverLevel.m_7967_(fb)
            m_5496_(SoundEvents.f_11923_, 3.0f, 1.0f)
            true
        }
        this is Blaze -> {
            val fb = SmallFireball(serverLevel, this, dx, dy, dz)
            fb.m_6034_(m_20185_(), m_20186_() + m_20206_() * 0.5 + 0.5, m_20189_())
            serverLevel.m_7967_(fb)
            m_5496_(
                SoundEvents.f_11705_, 1.0f,
                1.0f + (m_217043_().m_188501_() - m_217043_().m_188501_()) * 0.2f,
            )
            true
        }
        this is SnowGolem -> {
            val snowball = Snowball(serverLevel, this)
            snowball.m_6034_(m_20185_(), m_20186_() + m_20192_() - 0.1, m_20189_())
            snowball.m_6686_(dx, dy + horizontal * 0.2, dz, 1.6f, 12.0f)
            serverLevel.m_7967_(snowball)
            m_5496_(SoundEvents.f_12479_, 1.0f, 0.4f / (m_217043_().m_188501_() * 0.4f + 0.8f))
            true
        }
        hand.m_150930_(Items.f_42411_) -> {
            val arrow = Arrow(serverLevel, this)
            arrow.m_6034_(m_20185_(), startY, m_20189_())
            arrow.m_6686_(dx, dy + horizontal * 0.2, dz, 1.6f, 6.0f)
            serverLevel.m_7967_(arrow)
            m_5496_(SoundEvents.f_12382_, 1.0f, 1.0f / (m_217043_().m_188501_() * 0.4f + 0.8f))
            m_6674_(InteractionHand.MAIN_HAND)
            true
        }
        hand.m_150930_(Items.f_42717_) -> {
            val arrow = Arrow(serverLevel, this)
            arrow.m_6034_(m_20185_(), startY, m_20189_())
            arrow.m_6686_(dx, dy + horizontal * 0.1, dz, 2.0f, 4.0f)
            serverLevel.m_7967_(arrow)
            m_5496_(SoundEvents.f_11847_, 1.0f, 1.0f / (m_217043_().m_188501_() * 0.4f + 0.8f))
            m_6674_(InteractionHand.MAIN_HAND)
            true
        }
        else -> false
    }
}

/**
 * The nearest player within [radius], or null if there is none or that player is a spectator or
 * can build instantly.
 */
fun Mob.nearestSelectablePlayer(radius: Double): Player? =
    m_9236_().m_45930_(this, radius)?.takeIf { !it.m_5833_() && !it.m_150110_().f_35934_ }
