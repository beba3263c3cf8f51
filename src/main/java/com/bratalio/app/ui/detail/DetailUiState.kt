package com.bratalio.app.ui.detail

import com.bratalio.app.data.DramaDetail

/** 详情页 UI 状态：当前线路与剧集下标、播放地址、简介是否展开。 */
data class DetailUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val detail: DramaDetail? = null,
    val seasonIndex: Int = 0,
    val episodeIndex: Int = -1,
    val videoUrl: String? = null,
    val isExpanded: Boolean = false,
)
