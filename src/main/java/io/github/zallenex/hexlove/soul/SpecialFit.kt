package io.github.zallenex.hexlove.soul

/** The special forms a delirium fit can take instead of ordinary desires. */
enum class SpecialFit { RUT, ADORE, SPITE, LUCID, WEEP, SEIZURE }
