// Stand-in for Minecraft's RandomSource (not served here): only what hexlove calls; seedable.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** create */
    static RandomSource m_216327_() { return create(System.nanoTime()); }
    static RandomSource create(long seed) { return new Seeded(seed); }

    int nextInt(int bound);
    double nextDouble();
    float nextFloat();
    boolean nextBoolean();

    default int m_188503_(int bound) { return nextInt(bound); }
    default double m_188500_() { return nextDouble(); }
    default float m_188501_() { return nextFloat(); }
    default boolean m_188499_() { return nextBoolean(); }

    final class Seeded implements RandomSource {
        private final Random random;
        Seeded(long seed) { random = new Random(seed); }
        @Override public int nextInt(int bound) { return random.nextInt(bound); }
        @Override public double nextDouble() { return random.nextDouble(); }
        @Override public float nextFloat() { return random.nextFloat(); }
        @Override public boolean nextBoolean() { return random.nextBoolean(); }
    }
}
