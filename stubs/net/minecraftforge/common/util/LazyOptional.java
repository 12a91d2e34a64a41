// Stand-in for Forge's LazyOptional (not served here): only what hexlove and the Curios stand-in call.
package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Supplier;

public final class LazyOptional<T> {
    private static final LazyOptional<?> EMPTY = new LazyOptional<>(null);
    private final Supplier<T> supplier;
    private T value;

    private LazyOptional(Supplier<T> supplier) { this.supplier = supplier; }

    public static <T> LazyOptional<T> of(Supplier<T> supplier) { return new LazyOptional<>(supplier); }
    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() { return (LazyOptional<T>) EMPTY; }

    /** The value, made on first use; empty when there is none. */
    public Optional<T> resolve() {
        if (supplier == null) return Optional.empty();
        // Unlocked here, and a null result is fetched anew on each call; Forge resolves under a
        // lock.
        if (value == null) value = supplier.get();
        return Optional.ofNullable(value);
    }
}
