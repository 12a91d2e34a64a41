package io.github.zallenex.hexlove.item

/** Marker for items that can be shown as a ritual display. Deliberately empty. */
interface RitualDisplayItem
