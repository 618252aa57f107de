/*
 * Holds the list screen's state, which starts as loading with no videos, no history and no episode
 * mapping.
 */
package com.jalsavo.app.ui.viewmodel

import com.jalsavo.app.data.model.History

data class MyListState(
    val loading: Boolean = true,
    val videos: List<VideoItem> = emptyList(),
    val history: List<History> = emptyList(),
    val episodeIndexMap: Map<Int, Int> = emptyMap(),
    val empty: Boolean = false,
    val error: String? = null
)
