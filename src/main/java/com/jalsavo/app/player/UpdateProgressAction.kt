/*
 * Writes a task's status, percent and downloaded bytes through the DAO.
 */
package com.jalsavo.app.player

/** 更新进度 */
private suspend fun updateProgressAction(key: String, status: Int, progress: Int, downloaded: Long) {
    val dao = OfflineDownloadRepository.downloadDao()
    // The update time comes from the wall clock when the call is made, not from the caller.
    val now = System.currentTimeMillis()
    dao.updateProgress(key, status, progress, downloaded, now)
}
