package com.jalsavo.app.ui.viewmodel

/**
 * 筛选页状态：筛选项、当前选择与分页结果 (the category page's state serves; the filter page
 * leaves its home fields empty)
 */
typealias FilterState = CategoryPageState
