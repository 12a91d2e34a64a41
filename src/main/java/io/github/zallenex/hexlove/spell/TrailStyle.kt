/*
 * Enumerates projectile tail styles; inserting one mid-list shifts every later style's mask bit.
 */
package io.github.zallenex.hexlove.spell

/**
 * A projectile's tail. The ordinal is the bit index in `SpellFx.trailMask`, so the order matters;
 * [NONE] sets no bit.
 */
enum class TrailStyle {
    NONE, DUST, SPARK, SMOKE, DROPLET, ROT, FLAME, FROST, GLOW, INK, WEB, GALE, EMERALD, FEATHER,
    BLOSSOM, RAM, QUICKSAND, ZALLENEX,
}
