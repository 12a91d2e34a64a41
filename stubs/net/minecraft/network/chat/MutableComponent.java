// Stand-in for Minecraft's MutableComponent (not served here): literal text or a translatable key with args,
// a style, and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text, key, fallback;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    private MutableComponent(String text, String key, String fallback, Object[] args) {
        this.text = text; this.key = key; this.fallback = fallback; this.args = args;
    }

    static MutableComponent literal(String text) { return new MutableComponent(text, null, null, new Object[0]); }
    static MutableComponent translatable(String key, String fallback, Object... args) { return new MutableComponent(null, key, fallback, args); }

    public String getKey() { return key; }
    public Object[] getArgs() { return args; }

    @Override public String getString() {
        // The args are never put into the text here: a translatable reads as its fallback or key
        // word for word, while Minecraft fills each %s place with the args.
        StringBuilder sb = new StringBuilder(text != null ? text : fallback != null ? fallback : key);
        for (Component s : siblings) sb.append(s.getString());
        return sb.toString();
    }
    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return siblings; }

    public MutableComponent append(Component sibling) { siblings.add(sibling); return this; }
    public MutableComponent m_7220_(Component sibling) { return append(sibling); }
    /**
     * Replaces the whole style here, while Minecraft's withStyle lays the given style's set fields
     * over the current one.
     */
    public MutableComponent withStyle(Style s) { style = s; return this; }
    public MutableComponent m_130948_(Style s) { return withStyle(s); }
    public MutableComponent withStyle(ChatFormatting f) { style = style.applyFormat(f); return this; }
    public MutableComponent m_130940_(ChatFormatting f) { return withStyle(f); }
    public MutableComponent m_130944_(ChatFormatting... fs) { for (ChatFormatting f : fs) withStyle(f); return this; }
    public MutableComponent m_130938_(UnaryOperator<Style> op) { return withStyle(op.apply(style)); }

    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent c && java.util.Objects.equals(c.text, text) && java.util.Objects.equals(c.key, key)
            && Arrays.equals(c.args, args) && c.siblings.equals(siblings) && c.style.equals(style);
    }
    @Override public int hashCode() { return java.util.Objects.hash(text, key, Arrays.hashCode(args), siblings); }
    @Override public String toString() { return text != null ? "literal{" + text + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
    /** JSON form for Component.Serializer: text or translate (+fallback, with), extra; the style is not kept. */
    com.google.gson.JsonObject toJsonTree() {
        com.google.gson.JsonObject o = new com.google.gson.JsonObject();
        if (text != null) o.addProperty("text", text); else o.addProperty("translate", key);
        if (fallback != null) o.addProperty("fallback", fallback);
        if (args.length > 0) { com.google.gson.JsonArray w = new com.google.gson.JsonArray(); for (Object a : args) w.add(a instanceof MutableComponent m ? m.toJsonTree() : new com.google.gson.JsonPrimitive(String.valueOf(a instanceof Component c ? c.getString() : a))); o.add("with", w); }
        if (!siblings.isEmpty()) { com.google.gson.JsonArray e = new com.google.gson.JsonArray(); for (Component c : siblings) e.add(c instanceof MutableComponent m ? m.toJsonTree() : literal(c.getString()).toJsonTree()); o.add("extra", e); }
        return o;
    }
    /**
     * Style keys such as color or bold are never read, so a round trip through JSON gives an
     * unstyled component.
     */
    static MutableComponent fromJsonTree(com.google.gson.JsonElement el) {
        if (!el.isJsonObject()) return literal(el.getAsString());
        com.google.gson.JsonObject o = el.getAsJsonObject();
        MutableComponent c;
        if (o.has("translate")) {
            List<Object> with = new ArrayList<>();
            if (o.has("with")) for (com.google.gson.JsonElement a : o.getAsJsonArray("with")) with.add(a.isJsonObject() ? fromJsonTree(a) : a.getAsString());
            c = translatable(o.get("translate").getAsString(), o.has("fallback") ? o.get("fallback").getAsString() : null, with.toArray());
        } else c = literal(o.has("text") ? o.get("text").getAsString() : "");
        if (o.has("extra")) for (com.google.gson.JsonElement e : o.getAsJsonArray("extra")) c.append(fromJsonTree(e));
        return c;
    }
}
