// Stand-in for Minecraft's Holder (not served here): only what hexlove calls.
package net.minecraft.core;

public interface Holder<T> {
    /** value */
    T m_203334_();

    final class Reference<T> implements Holder<T> {
        private final T value;

        /**
         * Always bound here, whereas Minecraft's unbound references throw on value.
         */
        public Reference(T value) { this.value = value; }

        @Override
        public T m_203334_() { return value; }
    }
}
