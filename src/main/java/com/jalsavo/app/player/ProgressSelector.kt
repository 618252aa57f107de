package com.jalsavo.app.player

import com.jalsavo.app.player.OfflineDownloadRepository.StatusCacheEntry

private object ProgressSelector : (StatusCacheEntry) -> Long {
    /**
     * Exposes the entry's timestamp as a Long key, the shape KeyedLongComparator's selector expects.
     */
    override fun invoke(entry: StatusCacheEntry): Long = entry.timestamp
}
