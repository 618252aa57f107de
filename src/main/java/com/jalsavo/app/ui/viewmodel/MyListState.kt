package com.jalsavo.app.ui.viewmodel

import com.jalsavo.app.data.model.History

/**
 * Loading starts true, so the screen shows a loading state until the first result replaces it.
 */
data class MyListState(
    val loading: Boolean = true,
    val items: List<VideoItem> = emptyList(),
    val historyItems: List<History> = emptyList(),
    val resumeEpIdx: Map<Int, Int> = emptyMap(),
    val empty: Boolean = false,
    val error: String? = null
)
