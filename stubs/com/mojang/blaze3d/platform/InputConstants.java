// Stand-in for Minecraft's InputConstants (not served here): keys by type and code, and a keyboard whose pressed keys
// the stand-in client (or a test) sets.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public final class InputConstants {
    public static final Key UNKNOWN = new Key(Type.KEYSYM, -1);
    private static final Set<Integer> DOWN = new HashSet<>();

    private InputConstants() {}

    /** Whether the key with this GLFW code is held in the given window. */
    public static boolean isKeyDown(long window, int key) { return DOWN.contains(key); }
    /**
     * isKeyDown reads only this set, ignoring the window, where Minecraft asks GLFW.
     */
    public static void setKeyDown(int key, boolean down) { if (down) DOWN.add(key); else DOWN.remove(key); }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;
        public Key getOrCreate(int value) { return new Key(this, value); }
    }

    public record Key(Type type, int value) {
        public Type getType() { return type; }
        public int getValue() { return value; }
    }
}
