package io.github.zallenex.hexlove.client

/**
 * Tracks which entities are currently Plagued on the client.
 *
 * Only membership is mirrored here; a snapshot replaces the entire set in
 * one shot.
 */
object ClientSpellMarks {

    private val plague: HashSet<Int> = HashSet()

    fun isPlagued(entityId: Int): Boolean = entityId in plague

    /**
     * Returns the backing set itself, so it changes with the next snapshot.
     */
    fun plaguedIds(): Set<Int> = plague

    /** Replace the entire plagued set. */
    fun setSnapshot(plagueList: List<Int>) {
        // Clearing first drops ids missing from the new list. Duplicate ids collapse into one.
        plague.clear()
        plague.addAll(plagueList)
    }

    fun clearAll() {
        plague.clear()
    }
}
