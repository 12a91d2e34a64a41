package io.github.zallenex.hexlove.behavior

import net.minecraft.world.entity.ai.goal.Goal

/** A behavior goal currently installed in a goal selector. */
internal data class InstalledGoal(
    val kind: BehaviorKind,
    val selector: SelectorKind,
    val goal: Goal,
)
