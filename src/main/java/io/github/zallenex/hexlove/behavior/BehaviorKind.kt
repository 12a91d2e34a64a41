package io.github.zallenex.hexlove.behavior

/**
 * The behaviour-modifying bond states an entity can carry.
 */
enum class BehaviorKind {
    /**
     * Heartbreak expiry in BondExpiry has no matching kind here.
     */
    LOVE, JEALOUSY, SIREN, PHEROMONE, PHANTOM_IDEAL, COURTSHIP, ADVANCE,
    TRANCE, HOLLOW, GRAFT, DELIRIUM, CRISIS;
}
