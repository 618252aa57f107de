package com.jalsavo.app.ui.viewmodel

/**
 * 首页推荐分组
 */
data class RecommendGroupItem(
    val title: String,
    val typeId: Int,
    val videos: List<VideoItem>
)
