/*
 * Chooses a heart-wave theme for a donor from its entity path by set membership, with ARCANE for
 * every path in neither set.
 */
package io.github.zallenex.hexlove.soul

/**
 * The look and sound of the Vivisector's heart waves, by donor kind. Sound lists are indexed by ordinal, so the
 * order is fixed; themes from [SNOW] on also have a field burst.
 */
enum class ProjectileTheme {
    ARCANE,
    GRAZER,
    SNOW;

    companion object {
        /**
         * Only the path is matched, so a path of cow gives GRAZER whatever its namespace; stray
         * sits in SNOWY, and no path appears in both sets.
         */
        private val GRAZERS = setOf("cow", "mooshroom", "sheep", "pig", "goat", "horse", "donkey", "mule", "llama", "rabbit", "camel")
        private val SNOWY = setOf("snow_golem", "polar_bear", "stray")

        /** The theme for an entity type's registry path; anything unlisted is [ARCANE]. */
        fun forEntityPath(path: String): ProjectileTheme = when (path) {
            in GRAZERS -> GRAZER
            in SNOWY -> SNOW
            else -> ARCANE
        }
    }
}
