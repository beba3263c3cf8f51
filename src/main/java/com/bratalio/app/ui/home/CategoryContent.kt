package com.bratalio.app.ui.home

import com.bratalio.app.data.VideoItem

/**
 * 首页某个分类 tab 的内容数据。
 */
data class CategoryContent(
    // 热门条目列表
    val hot: List<VideoItem> = emptyList(),
    // 最新条目列表
    val latest: List<VideoItem> = emptyList(),
    // 当前瀑布流已加载的全部条目
    val gridItems: List<VideoItem> = emptyList(),
    // 当前瀑布流已加载到的页码
    val gridPage: Int = 0,
    // 瀑布流是否已无更多数据
    val gridEnd: Boolean = false,
    // 瀑布流是否正在加载下一页
    val gridLoadingMore: Boolean = false,
    val loading: Boolean = false,
    // 是否已经完成过首次加载
    val loaded: Boolean = false,
    val error: String? = null
)
