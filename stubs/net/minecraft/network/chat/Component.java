// Stand-in for Minecraft's Component (not served here): only what hexlove calls.
// No language file is loaded: a translatable component reads as its fallback, else its key.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    /** The text of this component and its siblings, flattened. */
    String getString();
    Style getStyle();
    List<Component> getSiblings();

    /** translatable */
    static MutableComponent m_237115_(String key) { return MutableComponent.translatable(key, null); }
    static MutableComponent translatable(String key) { return m_237115_(key); }
    static MutableComponent m_237110_(String key, Object... args) { return MutableComponent.translatable(key, null, args); }
    static MutableComponent translatable(String key, Object... args) { return m_237110_(key, args); }
    /** translatableWithFallback */
    static MutableComponent m_264568_(String key, String fallback) { return MutableComponent.translatable(key, fallback); }
    static MutableComponent translatableWithFallback(String key, String fallback) { return m_264568_(key, fallback); }
    /** literal */
    static MutableComponent m_237113_(String text) { return MutableComponent.literal(text); }
    static MutableComponent literal(String text) { return m_237113_(text); }
    /** empty */
    static MutableComponent m_237119_() { return MutableComponent.literal(""); }
    /** Component JSON, as MutableComponent writes and reads it. */
    class Serializer {
        /**
         * A Component that is not a MutableComponent is written as one literal of its flattened
         * text, while Minecraft's serializer writes out its parts and style.
         */
        public static String toJson(Component c) { return (c instanceof MutableComponent m ? m : MutableComponent.literal(c.getString())).toJsonTree().toString(); }
        public static MutableComponent fromJson(String json) { return MutableComponent.fromJsonTree(com.google.gson.JsonParser.parseString(json)); }
    }
}
