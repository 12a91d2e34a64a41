package io.github.zallenex.hexlove.behavior

import net.minecraft.world.entity.ai.goal.Goal

/** A goal removed from its selector, remembered with its priority. */
internal data class ParkedGoal(
    val kind: BehaviorKind,
    val priority: Int,
    val goal: Goal,
)
