/*
 * Runs three startup repair steps on the download repository in a fixed order: stale-download
 * recovery, Room-to-preferences sync, then completed-item verification.
 */
package com.jalsavo.app.player

import android.content.Context
import com.jalsavo.app.player.OfflineDownloadRepository.verifyCompleted

/** 初始化块 */
private suspend fun initRepoBlock(context: Context) {
    // Each step sits in its own runCatching, so an exception in one is dropped and the next still
    // runs.
    runCatching { OfflineDownloadRepository.recoverStaleDownloads(context) }
    runCatching { OfflineDownloadRepository.syncRoomWithPrefs(context) }
    runCatching { verifyCompleted(context) }
}
