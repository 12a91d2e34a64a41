package io.github.zallenex.hexlove.spell

/** The projectile's look. A spell takes the highest shape among its threads, so the order matters. */
enum class SpellShape { ORB, ELONGATED, SEGMENTED, WISP, SPIKED, HEAVY, EMBER, ZALLENEX }
