/*
 * Keeps every server setting in one nested ServerConfig and carries it to clients. On the server,
 * init loads the AutoConfig file into config; on a client, onSyncConfig swaps in a copy that
 * decode filled. encode and decode walk the same fields in the same order with matching write and
 * read calls. The byte stream carries no names or markers, so the two methods must change
 * together.
 */
package io.github.zallenex.hexlove.config

import me.shedaniel.autoconfig.AutoConfig
import me.shedaniel.autoconfig.ConfigData
import me.shedaniel.autoconfig.annotation.Config
import me.shedaniel.autoconfig.serializer.GsonConfigSerializer
import net.minecraft.network.FriendlyByteBuf

/**
 * Server-authoritative settings. The server reads its own values, kept by AutoConfig in
 * config/hexlove-server.json; a client holds the copy the server last sent with MsgSyncConfigS2C,
 * so readers on either side read [config] at use time.
 */
object HexloveServerConfig {

    /** The live config: the server's values, or on a client the last synced copy. */
    @get:JvmName("config")
    var config: ServerConfig = ServerConfig()
        /**
         * Only init and onSyncConfig replace the instance, so a reference held across a sync keeps
         * reading the old values.
         */
        private set

    // LoveFlareShows reads the config through this getter.
    fun getConfig(): ServerConfig = config

    /** Reads config/hexlove-server.json (written with the defaults where missing); called from the common start. */
    fun init() {
        // Must run before any server-side reader; until then, config holds the in-code defaults
        // from ServerConfig().
        config = AutoConfig.register(ServerConfig::class.java, ::GsonConfigSerializer).config
    }

    /** Replaces the client copy with the values the server sent. */
    fun onSyncConfig(c: ServerConfig) {
        // The given object becomes the live config as it is, with no copy, so decoding into it
        // again later would change the live values.
        config = c
    }

    class Toggles {
        var allowLoveFlares = true
        var allowPhantomIdeal = true
        var allowSirensSong = true
    }

    class Love {
        var pullDistance = 16.0
        var followDistance = 8.0
        var sprintDistance = 16.0
        var sprintSpeed = 1.4
        var followSpeed = 1.1
        var combatLeashDistance = 24.0
        /**
         * At the standard 20 ticks per second, 100 ticks is five seconds.
         */
        var grudgeMemoryTicks = 100
    }

    class Jealousy {
        var guardRadius = 12.0
    }

    class Siren {
        /**
         * 1200 ticks is one minute at 20 ticks per second.
         */
        var maxDurationTicks = 1200
        var lockPlayerView = true
    }

    class PhantomIdeal {
        var maxDurationTicks = 1200
    }

    class Nature {
        /**
         * 3600 ticks is three minutes at 20 ticks per second.
         */
        var serenityDurationTicks = 3600
        var ferocityDurationTicks = 3600
    }

    class Breeding {
        /**
         * 6000 ticks is five minutes at 20 ticks per second.
         */
        var breedCooldownTicks = 6000
        var courtshipContactDistance = 2.0
        var courtshipSpeed = 1.0
    }

    class LoveFlares {
        var maxConcurrentShows = 4
        var viewerEffects = true
        var viewerRadius = 8.0
    }

    @Config(name = "hexlove-server")
    class ServerConfig : ConfigData {
        /**
         * The groups are val, so decode fills these same objects in place rather than replacing
         * them.
         */
        val toggles = Toggles()
        val love = Love()
        val jealousy = Jealousy()
        val siren = Siren()
        val phantomIdeal = PhantomIdeal()
        val nature = Nature()
        val breeding = Breeding()
        val loveFlares = LoveFlares()

        /** Writes every value; [decode] reads them back in this same order. */
        fun encode(buf: FriendlyByteBuf) {
            // The sequence is three toggles, the seven love values, the guard radius, siren,
            // phantom, nature, breeding, then flares, and decode must mirror it exactly.
            buf.writeBoolean(toggles.allowLoveFlares)
            buf.writeBoolean(toggles.allowPhantomIdeal)
            buf.writeBoolean(toggles.allowSirensSong)
            with(love) {
                buf.writeDouble(pullDistance); buf.writeDouble(followDistance); buf.writeDouble(sprintDistance)
                buf.writeDouble(sprintSpeed); buf.writeDouble(followSpeed); buf.writeDouble(combatLeashDistance)
                // Integer fields are written with m_130130_ and read back with m_130242_; using a
                // different write on one side only would shift every later field.
                buf.m_130130_(grudgeMemoryTicks)
            }
            buf.writeDouble(jealousy.guardRadius)
            buf.m_130130_(siren.maxDurationTicks)
            buf.writeBoolean(siren.lockPlayerView)
            buf.m_130130_(phantomIdeal.maxDurationTicks)
            buf.m_130130_(nature.serenityDurationTicks)
            buf.m_130130_(nature.ferocityDurationTicks)
            buf.m_130130_(breeding.breedCooldownTicks)
            buf.writeDouble(breeding.courtshipContactDistance)
            buf.writeDouble(breeding.courtshipSpeed)
            buf.m_130130_(loveFlares.maxConcurrentShows)
            buf.writeBoolean(loveFlares.viewerEffects)
            buf.writeDouble(loveFlares.viewerRadius)
        }

        /** Overwrites this config's values with those read from [buf] and returns it. */
        fun decode(buf: FriendlyByteBuf): ServerConfig {
            // If this order differs from encode, later fields read the wrong bytes as wrong
            // values, or the read runs past the buffer's end.
            toggles.allowLoveFlares = buf.readBoolean()
            toggles.allowPhantomIdeal = buf.readBoolean()
            toggles.allowSirensSong = buf.readBoolean()
            with(love) {
                pullDistance = buf.readDouble(); followDistance = buf.readDouble(); sprintDistance = buf.readDouble()
                sprintSpeed = buf.readDouble(); followSpeed = buf.readDouble(); combatLeashDistance = buf.readDouble()
                grudgeMemoryTicks = buf.m_130242_()
            }
            jealousy.guardRadius = buf.readDouble()
            siren.maxDurationTicks = buf.m_130242_()
            siren.lockPlayerView = buf.readBoolean()
            phantomIdeal.maxDurationTicks = buf.m_130242_()
            nature.serenityDurationTicks = buf.m_130242_()
            nature.ferocityDurationTicks = buf.m_130242_()
            breeding.breedCooldownTicks = buf.m_130242_()
            breeding.courtshipContactDistance = buf.readDouble()
            breeding.courtshipSpeed = buf.readDouble()
            loveFlares.maxConcurrentShows = buf.m_130242_()
            loveFlares.viewerEffects = buf.readBoolean()
            loveFlares.viewerRadius = buf.readDouble()
            // Returning this lets a caller decode into a fresh ServerConfig() and pass the result
            // straight to onSyncConfig.
            return this
        }
    }
}
