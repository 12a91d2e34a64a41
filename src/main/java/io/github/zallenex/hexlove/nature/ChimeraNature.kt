package io.github.zallenex.hexlove.nature

/** The two tempers a chimera nature stew (or a delirium roll) can set on a body. */
enum class ChimeraNature { SERENE, FEROCIOUS }
