/*
 * One stored download task row, keyed by downloadId, holding its video, episode and source
 * identity with progress and timestamps.
 */
package com.jalsavo.app.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * All columns are non-null, and updatedAt sets the newest-first order of the list queries.
 */
@Entity(tableName = "download_tasks")
data class DownloadTaskEntity(
    @PrimaryKey
    val downloadId: String,
    val vodId: Int,
    val vodName: String,
    val vodCover: String = "",
    val epName: String,
    val episodeNum: Int = 0,
    val sourceName: String = "",
    val url: String,
    val sourceIdx: Int,
    val epIdx: Int,
    val state: Int,
    val percent: Int,
    val bytesDownloaded: Long,
    val totalBytes: Long,
    val createdAt: Long,
    val updatedAt: Long,
)
