// Stand-in for Minecraft's OptionInstance (not served here): one client option's value; only what hexlove calls.
package net.minecraft.client;

public final class OptionInstance<T> {
    private T value;

    public OptionInstance(T initial) { this.value = initial; }

    /** get */
    public T m_231551_() { return value; }
}
