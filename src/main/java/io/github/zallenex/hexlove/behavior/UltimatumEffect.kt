package io.github.zallenex.hexlove.behavior

/** Outcome of evaluating Jealousy's ultimatum spell. */
enum class UltimatumEffect { NONE, WEAKNESS_AND_SLOWNESS, STRENGTH }
