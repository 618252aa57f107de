package com.jalsavo.app.ui.viewmodel

/**
 * 首页轮播图；linkType 为 video 时按 vodId 播放，否则打开 linkUrl
 */
data class BannerItem(
    val id: Int,
    val title: String,
    val pic: String,
    val vodId: Int,
    val linkType: String,
    val linkUrl: String
)
