package io.github.zallenex.hexlove.soul

/** The stages of a Vivisector procedure; the menu syncs the ordinal, the block entity stores the name. */
enum class ProcedurePhase { IDLE, AWAITING_JAR, NODES, HEART, DONE }
