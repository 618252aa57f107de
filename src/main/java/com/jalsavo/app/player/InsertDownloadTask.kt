/*
 * Builds a fresh download task row from episode and source details and writes it through the DAO
 * with all progress zeroed.
 */
package com.jalsavo.app.player

import com.jalsavo.app.data.db.DownloadTaskEntity

/** 写入一条下载任务 */
private suspend fun insertDownloadTask(
    key: String, vodId: Int, vodName: String, vodCover: String,
    epName: String, episodeNum: Int, sourceName: String, m3u8Url: String,
    sourceIdx: Int, epIdx: Int, now: Long
) {
    val dao = OfflineDownloadRepository.downloadDao()
    // The key becomes downloadId, which is the id that the delete and progress actions later use.
    // The row starts at state 2 with zero percent and bytes, and both timestamps equal the
    // caller's now.
    val task = DownloadTaskEntity(
        downloadId = key, vodId = vodId, vodName = vodName, vodCover = vodCover,
        epName = epName, episodeNum = episodeNum, sourceName = sourceName, url = m3u8Url,
        sourceIdx = sourceIdx, epIdx = epIdx, state = 2,
        percent = 0, bytesDownloaded = 0L, totalBytes = 0L,
        createdAt = now, updatedAt = now
    )
    dao.upsert(task)
}
