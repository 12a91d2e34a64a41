package io.github.zallenex.hexlove.bond

import java.util.UUID

/**
 * Server-side siren call: [caller] recently called this mob. Lasts until [expiresAt].
 */
data class SirenState(
    val caller: UUID,
    val expiresAt: Long,
)
