package io.github.zallenex.hexlove.bond

import net.minecraft.core.BlockPos
import java.util.UUID

/**
 * Server-side trance bond. [holder] and [anchor] may each be null.
 */
data class TranceState(
    val holder: UUID?,
    val anchor: BlockPos?,
    val since: Long,
)
