package io.github.zallenex.hexlove.registry

import dev.architectury.registry.registries.DeferredRegister
import dev.architectury.registry.registries.RegistrySupplier
import io.github.zallenex.hexlove.Hexlove
import net.minecraft.core.Registry
import net.minecraft.resources.ResourceKey

/**
 * Base of the registry objects: each register(name) { } becomes a hexlove:name entry of the registry [key] names,
 * created by its supplier when init() hands the entries to the host registry [registry].
 */
abstract class HexloveRegistrar<T>(
    key: ResourceKey<Registry<T>>,
    private val registry: () -> Registry<T>,
) {
    private val deferred = DeferredRegister.create(Hexlove.MOD_ID, key)

    fun <S : T> register(name: String, supplier: () -> S): Entry<S> = Entry(deferred.register(name, supplier))

    fun init() {
        deferred.register()
        Hexlove.LOGGER.debug("Registered hexlove entries into {}", registry().key().location())
    }

    inner class Entry<S : T>(private val supplier: RegistrySupplier<S>) {
        /** The registered object; fails before init() has registered it. */
        val value: S get() = supplier.get()
    }
}
