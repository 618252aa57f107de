/*
 * Wraps a comparator and breaks its ties by allCompleted in ascending order.
 */
package com.jalsavo.app.player

import com.jalsavo.app.player.OfflineDownloadRepository.DownloadGroup

class ThenByFlag(private val sel: Comparator<DownloadGroup>) : Comparator<DownloadGroup> {
    override fun compare(a: DownloadGroup?, b: DownloadGroup?): Int {
        val r = sel.compare(a, b)
        // The arguments here are in natural order, so a lower allCompleted value or a null group
        // comes first among ties.
        return if (r != 0) r else compareValues(a?.allCompleted, b?.allCompleted)
    }
}
