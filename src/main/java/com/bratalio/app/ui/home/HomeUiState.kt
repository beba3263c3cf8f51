package com.bratalio.app.ui.home

import com.bratalio.app.data.Category

/**
 * 首页（分类列表 + 各分类内容）UI 状态。
 */
data class HomeUiState(
    // 首页可用分类列表
    val cats: List<Category> = emptyList(),
    val catsLoading: Boolean = true,
    val catsError: String? = null,
    // 按分类 id 缓存的内容
    val contents: Map<Long?, CategoryContent> = emptyMap()
)
