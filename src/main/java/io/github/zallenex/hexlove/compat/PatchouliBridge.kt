package io.github.zallenex.hexlove.compat

import io.github.zallenex.hexlove.Hexlove
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import java.lang.reflect.Method

/**
 * The only doorway to Patchouli.
 *
 * The whole lookup is reflective, resolved and cached on first use, and a failure
 * disables the bridge for the rest of the session rather than throwing into
 * whatever called it.
 */
object PatchouliBridge {

    private const val API_CLASS = "vazkii.patchouli.api.PatchouliAPI"
    private const val API_INTERFACE = "vazkii.patchouli.api.PatchouliAPI\$IPatchouliAPI"

    /** Once it fails, it fails the same way. */
    private var broken = false

    private var api: Any? = null
    private var openBookGui: Method? = null

    /** Opens [book] for [player], or does nothing. */
    fun open(player: ServerPlayer, book: ResourceLocation) {
        // This is checked before resolve, so a disabled bridge never retries class loading.
        if (broken) return
        val handle = resolve() ?: return // resolve() disabled us and said why.
        try {
            openBookGui?.invoke(handle, player, book)
        } catch (t: Throwable) {
            // Throwable, not Exception: linkage failures are Errors.
            disable("could not open ${book}", t)
        }
    }

    /**
     * Finds Patchouli's API and its `openBookGUI` method. `null` when the lookup
     * fails, in which case the bridge has been disabled.
     */
    private fun resolve(): Any? {
        api?.let { return it }
        return try {
            // get is static, hence the null receiver.
            val instance = Class.forName(API_CLASS).getMethod("get").invoke(null)
            // The method is taken from the API interface rather than the instance's own class, so
            // invoking it does not depend on which class implements it.
            openBookGui = Class.forName(API_INTERFACE).getMethod(
                "openBookGUI", ServerPlayer::class.java, ResourceLocation::class.java,
            )
            // api is cached only after both lookups succeed, so a failed method lookup leaves no
            // handle cached.
            instance.also { api = it }
        } catch (t: Throwable) {
            disable("Patchouli API is not reachable", t)
            null
        }
    }

    /** Turns the bridge off for good and logs why. */
    private fun disable(what: String, cause: Throwable) {
        broken = true
        // Both cached values are dropped so nothing resolved before the failure is reused.
        api = null
        openBookGui = null
        Hexlove.LOGGER.error("Patchouli bridge disabled: {}", what, cause)
    }
}
