// Stand-in for Hex Casting's OperationResult (not served here): what one action asks of the casting.
package at.petrak.hexcasting.api.casting

/** The media an action costs, the spell to apply once it is paid (none for a pure operator) and its particles. */
data class OperationResult(val cost: Long, val spell: RenderedSpell?, val particles: List<ParticleSpray>)
