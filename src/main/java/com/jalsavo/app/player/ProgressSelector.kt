package com.jalsavo.app.player

private object ProgressSelector : (StatusCacheEntry) -> Long {
    /**
     * Exposes progress as a Long key, the shape KeyedLongComparator's selector expects.
     */
    override fun invoke(entry: StatusCacheEntry): Long = entry.progress
}
