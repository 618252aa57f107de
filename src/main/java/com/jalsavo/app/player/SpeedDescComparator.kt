/*
 * Orders download items by isActive, highest first.
 */
package com.jalsavo.app.player

import com.jalsavo.app.player.OfflineDownloadRepository.DownloadItem

/** 按 isActive 降序比较 */
class SpeedDescComparator : Comparator<DownloadItem> {
    /**
     * Swapping the arguments makes the order descending and puts a null item last.
     */
    override fun compare(a: DownloadItem?, b: DownloadItem?): Int =
        compareValues(b?.isActive, a?.isActive)
}
