/*
 * Holds one entity's bond states as nullable fields, where null means the bond is absent, plus the
 * threadScarred flag and an optional soulIntegrity. save writes each present bond as its own
 * nested compound under a fixed key, and load reads the same keys back, so every key name must
 * match between the two. isEmpty is true only when every field is at its absent value. The private
 * helpers build and read the nested compounds.
 */
package io.github.zallenex.hexlove.bond

import net.minecraft.core.BlockPos
import net.minecraft.nbt.CompoundTag
import net.minecraft.resources.ResourceLocation
import java.util.UUID

/** Every bond one entity holds; saved under "hexlove:bonds". */
class BondData {
    var trance: TranceState? = null
    var hollow: HollowState? = null
    var graft: GraftState? = null
    var crisis: CrisisState? = null
    /**
     * Saved only when true; load reads a missing key as false.
     */
    var threadScarred: Boolean = false
    /**
     * Null means no value; zero is a real value and is saved like any other.
     */
    var soulIntegrity: Int? = null
    var love: LoveBond? = null
    var jealousy: JealousyState? = null
    var heartbreak: HeartbreakState? = null
    var siren: SirenState? = null
    var pheromone: PheromoneState? = null
    var phantomIdeal: PhantomIdealState? = null

    fun isEmpty(): Boolean = trance == null && hollow == null && graft == null && crisis == null && !threadScarred &&
        soulIntegrity == null && love == null && jealousy == null && heartbreak == null && siren == null &&
        pheromone == null && phantomIdeal == null

    fun save(): CompoundTag = CompoundTag().also { tag ->
        love?.let { tag.m_128365_("love", state { m_128362_("target", it.target); m_128356_("expiresAt", it.expiresAt); m_128379_("permanent", it.permanent) }) }
        jealousy?.let { tag.m_128365_("jealousy", state { m_128362_("target", it.target); m_128356_("expiresAt", it.expiresAt) }) }
        heartbreak?.let { tag.m_128365_("heartbreak", state { m_128356_("expiresAt", it.expiresAt) }) }
        siren?.let { tag.m_128365_("siren", state { m_128362_("caller", it.caller); m_128356_("expiresAt", it.expiresAt) }) }
        pheromone?.let { tag.m_128365_("pheromone", state { m_128356_("expiresAt", it.expiresAt) }) }
        phantomIdeal?.let { tag.m_128365_("phantomIdeal", state { m_128362_("ideal", it.ideal); m_128356_("expiresAt", it.expiresAt) }) }
        trance?.let { tag.m_128365_("trance", state {
            // Holder and anchor are optional and only written when present, so load has to test
            // for each of them.
            it.holder?.let { h -> m_128362_("holder", h) }
            // The anchor position is packed into a single long with m_121878_ and unpacked in load
            // by BlockPos.m_122022_.
            it.anchor?.let { a -> m_128356_("anchor", a.m_121878_()) }
            m_128356_("since", it.since)
        }) }
        hollow?.let { tag.m_128365_("hollow", state { m_128356_("since", it.since) }) }
        graft?.let { tag.m_128365_("graft", state {
            // The donor id is stored in its string form and parsed back into a ResourceLocation on
            // load.
            m_128359_("donor", it.donor.toString())
            // Desires are stored as a comma-separated list of enum names, for example
            // "HERD,CLIMB".
            m_128359_("desires", it.desires.joinToString(",") { d -> d.name })
            m_128405_("integrity", it.integrity)
            m_128379_("unstable", it.unstable)
            it.ownerId?.let { o -> m_128362_("owner", o) }
        }) }
        crisis?.let { tag.m_128365_("crisis", state {
            m_128356_("startedAt", it.startedAt)
            m_128356_("nextSpeechAt", it.nextSpeechAt)
            m_128379_("charmed", it.charmed)
            it.charmedBy?.let { c -> m_128362_("charmedBy", c) }
        }) }
        if (threadScarred) tag.m_128379_("threadScarred", true)
        soulIntegrity?.let { tag.m_128405_("soulIntegrity", it) }
    }

    /** Replaces every bond with those in [tag]; a missing key clears its bond. */
    fun load(tag: CompoundTag) {
        // Each read gives null when its key is absent, so loading also clears any bond the tag
        // lacks.
        love = tag.read("love") { LoveBond(m_128342_("target"), m_128454_("expiresAt"), m_128471_("permanent")) }
        jealousy = tag.read("jealousy") { JealousyState(m_128342_("target"), m_128454_("expiresAt")) }
        heartbreak = tag.read("heartbreak") { HeartbreakState(m_128454_("expiresAt")) }
        siren = tag.read("siren") { SirenState(m_128342_("caller"), m_128454_("expiresAt")) }
        pheromone = tag.read("pheromone") { PheromoneState(m_128454_("expiresAt")) }
        phantomIdeal = tag.read("phantomIdeal") { PhantomIdealState(m_128342_("ideal"), m_128454_("expiresAt")) }
        trance = tag.read("trance") {
            TranceState(uuidOrNull("holder"), if (m_128441_("anchor")) BlockPos.m_122022_(m_128454_("anchor")) else null, m_128454_("since"))
        }
        hollow = tag.read("hollow") { HollowState(m_128454_("since")) }
        graft = tag.read("graft") {
            // Pieces that are not Desire constants, such as the piece left by an empty set or a
            // name no longer in the enum, are dropped instead of failing the load.
            val desires = m_128461_("desires").split(',').mapNotNull { runCatching { Desire.valueOf(it) }.getOrNull() }.toSet()
            GraftState(ResourceLocation(m_128461_("donor")), desires, m_128451_("integrity"), m_128471_("unstable"), uuidOrNull("owner"))
        }
        crisis = tag.read("crisis") {
            CrisisState(m_128454_("startedAt"), m_128454_("nextSpeechAt"), m_128471_("charmed"), uuidOrNull("charmedBy"))
        }
        threadScarred = tag.m_128471_("threadScarred")
        // Presence is checked first so an absent integrity stays null instead of loading as 0.
        soulIntegrity = if (tag.m_128441_("soulIntegrity")) tag.m_128451_("soulIntegrity") else null
    }

    private inline fun state(write: CompoundTag.() -> Unit): CompoundTag = CompoundTag().apply(write)

    /**
     * Builds a state from the nested compound under key, or returns null when the key is missing.
     */
    private inline fun <T> CompoundTag.read(key: String, make: CompoundTag.() -> T): T? =
        if (m_128441_(key)) m_128469_(key).make() else null

    /**
     * When key holds no UUID entry, the optional id is null.
     */
    private fun CompoundTag.uuidOrNull(key: String): UUID? = if (m_128403_(key)) m_128342_(key) else null
}
