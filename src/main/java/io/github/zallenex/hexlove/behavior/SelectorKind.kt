package io.github.zallenex.hexlove.behavior

/** Goal selector to which a behavior goal was added. */
internal enum class SelectorKind { GOAL, TARGET }
