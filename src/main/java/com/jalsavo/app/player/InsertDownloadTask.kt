package com.jalsavo.app.player

import com.jalsavo.app.data.db.DownloadTaskEntity

/** 写入一条下载任务 */
private suspend fun insertDownloadTask(
    key: String, vodId: Int, vodName: String, vodPic: String,
    title: String, ep: Int, sourceName: String, m3u8Url: String,
    source: Int, episode: Int, now: Long
) {
    val dao = daoOf()
    // New tasks start at status 2 with zero progress and byte counts, and both timestamps take the
    // same now.
    val task = DownloadTaskEntity(
        key = key, vodId = vodId, vodName = vodName, vodPic = vodPic,
        title = title, ep = ep, sourceName = sourceName, m3u8Url = m3u8Url,
        source = source, episode = episode, status = 2,
        progress = 0, downloadedBytes = 0L, totalBytes = 0L,
        createTime = now, updateTime = now
    )
    dao.upsert(task)
}
