/*
 * Sets a task to status 4 with zero percent and zero bytes, stamped with the current time.
 */
package com.jalsavo.app.player

/** 将任务状态置为 4 并清零进度 */
private suspend fun resetProgressAction(key: String) {
    val dao = OfflineDownloadRepository.downloadDao()
    val now = System.currentTimeMillis()
    dao.updateProgress(key, 4, 0, 0L, now)
}
