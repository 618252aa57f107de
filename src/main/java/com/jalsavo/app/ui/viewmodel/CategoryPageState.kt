package com.jalsavo.app.ui.viewmodel

import com.jalsavo.app.data.model.Category

/**
 * 单个分类页（或首页虚拟 tab）的状态：首页用 banners/recommendGroups，分类页用筛选项与分页列表。
 */
data class CategoryPageState(
    val videos: List<VideoItem> = emptyList(),
    val banners: List<BannerItem> = emptyList(),
    val recommendGroups: List<RecommendGroupItem> = emptyList(),
    val subCategories: List<Category> = emptyList(),
    val years: List<String> = emptyList(),
    val areas: List<String> = emptyList(),
    val langs: List<String> = emptyList(),
    val extendClasses: List<String> = emptyList(),
    val selectedClassId: Int? = null,
    val selectedYear: String? = null,
    val selectedArea: String? = null,
    val selectedLang: String? = null,
    val selectedExtendClass: String? = null,
    val selectedOrder: String = "new",
    val showFilters: Boolean = false,
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val empty: Boolean = false,
    val page: Int = 1,
    val totalPages: Int = 1
)
