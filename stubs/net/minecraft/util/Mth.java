// Stand-in for Minecraft's Mth (not served here): only what hexlove calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    /** sin, cos */
    public static float m_14031_(float v) { return (float) Math.sin(v); }
    /**
     * Sine and cosine here use the exact Math functions, unlike Minecraft's Mth, which reads them
     * from a precomputed table.
     */
    public static float m_14089_(float v) { return (float) Math.cos(v); }
    /** floor */
    public static int m_14143_(float v) { return (int) Math.floor(v); }
    /** abs */
    public static float m_14154_(float v) { return Math.abs(v); }
    /** clamp */
    public static int m_14045_(int v, int lo, int hi) { return Math.min(Math.max(v, lo), hi); }
    public static float m_14036_(float v, float lo, float hi) { return v < lo ? lo : Math.min(v, hi); }
    /** lerp */
    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }
    public static double m_14139_(double t, double a, double b) { return a + t * (b - a); }
    /** wrapDegrees */
    public static float m_14177_(float d) { float f = d % 360.0F; if (f >= 180.0F) f -= 360.0F; if (f < -180.0F) f += 360.0F; return f; }
    /** atan2 */
    public static double m_14136_(double y, double x) { return Math.atan2(y, x); }
}
