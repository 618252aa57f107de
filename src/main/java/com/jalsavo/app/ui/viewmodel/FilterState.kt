package com.jalsavo.app.ui.viewmodel

import com.jalsavo.app.data.model.Category

/**
 * 筛选页状态：筛选项、当前选择与分页结果
 */
data class FilterState(
    val subCategories: List<Category> = emptyList(),
    val years: List<String> = emptyList(),
    val areas: List<String> = emptyList(),
    val langs: List<String> = emptyList(),
    val selectedClassId: Int? = null,
    val selectedYear: String? = null,
    val selectedArea: String? = null,
    val selectedLang: String? = null,
    val selectedOrder: String = "new",
    val videos: List<VideoItem> = emptyList(),
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val empty: Boolean = false,
    val page: Int = 1,
    val totalPages: Int = 1
)
