/*
 * Stores a viewed title's source and episode indices, and its playback position and duration in
 * milliseconds.
 */
package com.jalsavo.app.data.model

data class DramaHistory(
    val vodId: Int = 0,
    val vodName: String = "",
    val vodPic: String = "",
    val sourceIdx: Int = 0,
    val epIdx: Int = 0,
    val epName: String = "",
    val positionMs: Long = 0,
    val durationMs: Long = 0,
    val watchedAt: Long = 0L
)
