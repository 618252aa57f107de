/*
 * Wraps a comparator and breaks its ties by hasFailed, highest first.
 */
package com.jalsavo.app.player

import com.jalsavo.app.player.OfflineDownloadRepository.DownloadGroup

class ThenByAltFlag(private val sel: Comparator<DownloadGroup>) : Comparator<DownloadGroup> {
    override fun compare(a: DownloadGroup?, b: DownloadGroup?): Int {
        val r = sel.compare(a, b)
        // Only a zero result from sel reaches the tie-break. The swapped arguments there put a
        // null group last.
        return if (r != 0) r else compareValues(b?.hasFailed, a?.hasFailed)
    }
}
