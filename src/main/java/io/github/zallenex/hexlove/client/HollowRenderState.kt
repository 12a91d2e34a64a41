package io.github.zallenex.hexlove.client

import kotlin.jvm.JvmStatic

import net.minecraft.world.entity.LivingEntity

/**
 * Per-thread slot holding the living entity currently being rendered, so that render
 * code further down the draw can read it with [get].
 */
object HollowRenderState {
    /**
     * Each thread sees only its own value. get() returns null on a thread where nothing is set.
     */
    private val current: ThreadLocal<LivingEntity> = ThreadLocal()

    @JvmStatic
    fun set(entity: LivingEntity) {
        current.set(entity)
    }

    @JvmStatic
    fun get(): LivingEntity? = current.get()

    @JvmStatic
    fun clear() {
        // Empties this thread's slot, so a later get() returns null.
        current.remove()
    }
}
