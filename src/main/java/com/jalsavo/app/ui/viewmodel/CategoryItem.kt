package com.jalsavo.app.ui.viewmodel

/**
 * 首页分类 tab；isAll 为「全部」虚拟 tab（typeId 占位 0）
 */
data class CategoryItem(
    val typeId: Int,
    val typeName: String,
    val isAll: Boolean = false
)
