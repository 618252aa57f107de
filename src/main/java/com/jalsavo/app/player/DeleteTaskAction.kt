/*
 * Deletes the stored download task whose id equals the given key, through the repository's DAO.
 */
package com.jalsavo.app.player

/** 删除任务 */
private suspend fun deleteTaskAction(key: String) {
    val dao = OfflineDownloadRepository.downloadDao()
    dao.delete(key)
}
