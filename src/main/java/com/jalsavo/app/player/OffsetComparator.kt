/*
 * Orders download items by ascending epIdx, so indexes 2, 0, 1 sort to 0, 1, 2.
 */
package com.jalsavo.app.player

import com.jalsavo.app.player.OfflineDownloadRepository.DownloadItem

class OffsetComparator : Comparator<DownloadItem> {
    /**
     * A null item or epIdx sorts first.
     */
    override fun compare(a: DownloadItem?, b: DownloadItem?): Int =
        compareValues(a?.epIdx, b?.epIdx)
}
