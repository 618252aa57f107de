/*
 * Orders download groups by hasDownloading, highest first, for sorting group lists.
 */
package com.jalsavo.app.player

import com.jalsavo.app.player.OfflineDownloadRepository.DownloadGroup

/** 按 hasDownloading 降序比较 */
class CacheSizeDescComparator : Comparator<DownloadGroup> {
    /**
     * The arguments are swapped to sort descending, which also puts a null group after non-null
     * ones.
     */
    override fun compare(a: DownloadGroup?, b: DownloadGroup?): Int =
        compareValues(b?.hasDownloading, a?.hasDownloading)
}
