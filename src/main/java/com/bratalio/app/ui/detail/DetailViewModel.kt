/*
 * Loads one movie's detail and exposes it as an immutable DetailUiState through a StateFlow.
 * Loading starts on creation, and for a logged-in user it picks up the saved season and episode
 * from the watch history. seasonIndex points into detail.seasons and episodeIndex into that
 * season's episodes. The selection methods change only these indices and the resolved videoUrl,
 * and they ignore requests that fall out of range.
 */
package com.bratalio.app.ui.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bratalio.app.data.ApiClient
import com.bratalio.app.data.AppApi
import com.bratalio.app.data.TokenCache
import com.bratalio.app.data.resolvePlayUrl
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class DetailViewModel(private val movieId: Long) : ViewModel() {
    private val repository: AppApi = ApiClient.api
    private val _uiState = MutableStateFlow(DetailUiState())
    val uiState: StateFlow<DetailUiState> = _uiState.asStateFlow()

    /**
     * This is true when episodeIndex + offset falls inside the current season, the same check
     * changeEpisode uses. For example, with index 2, offset 1 and 4 episodes, 3 is in 0..3, so the
     * result is true.
     */
    fun hasEpisodeAtOffset(offset: Int): Boolean {
        val d = _uiState.value.detail ?: return false
        val s = d.seasons.getOrNull(_uiState.value.seasonIndex) ?: return false
        val idx = _uiState.value.episodeIndex + offset
        return idx in s.episodes.indices
    }

    /**
     * The init block runs after repository and _uiState are initialized above, so load can use
     * them.
     */
    init { load() }

    @Suppress("MagicNumber")
    fun load() {
        viewModelScope.launch {
            // The copy keeps the earlier detail and indices, so a reload still shows the old
            // content while loading.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            try {
                val resp = repository.detail(movieId)
                if (resp.statusCode != 0) {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = resp.message ?: "影片不存在"
                    )
                    return@launch
                }
                val dto = resp.payload
                var seasonIndex = 0
                // -1 means no episode is selected, which happens when the first season is missing
                // or has no episodes.
                var episodeIndex = if (dto?.seasons?.firstOrNull()?.episodes?.isNotEmpty() == true) 0 else -1

                // Resume from the watch history when logged in
                if (!TokenCache.getToken().isNullOrBlank() && dto != null) {
                    try {
                        // Only the first 50 entries of history page 1 are searched, and a failed
                        // request keeps the default indices.
                        val history = repository.historyList(page = 1, pageSize = 50).payload?.list
                        val record = history?.find { it.id == movieId }
                        if (record != null) {
                            val sIdx = dto.seasons.indexOfFirst { it.name == record.lineName }
                            if (sIdx >= 0) {
                                seasonIndex = sIdx
                                val idx = dto.seasons[sIdx].episodes.indexOfFirst { it.name == record.episodeName }
                                // If the season name matches but the episode name doesn't, the
                                // index falls back to 0.
                                episodeIndex = if (idx >= 0) idx else 0
                            }
                        }
                    } catch (e: Exception) {}
                }

                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    detail = dto,
                    seasonIndex = seasonIndex,
                    episodeIndex = episodeIndex,
                    videoUrl = dto?.seasons?.getOrNull(seasonIndex)?.episodes?.getOrNull(episodeIndex)?.url?.let(::resolvePlayUrl)
                )
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = e.message ?: "网络加载失败"
                )
            }
        }
    }

    fun selectEpisode(idx: Int) {
        val d = _uiState.value.detail ?: return
        val s = d.seasons.getOrNull(_uiState.value.seasonIndex) ?: return
        val e = s.episodes.getOrNull(idx) ?: return
        _uiState.value = _uiState.value.copy(episodeIndex = idx, videoUrl = resolvePlayUrl(e.url))
    }

    fun selectLine(idx: Int) {
        // idx is not checked here. Resetting the episode to -1 leaves videoUrl as it was until an
        // episode is chosen.
        _uiState.value = _uiState.value.copy(seasonIndex = idx, episodeIndex = -1)
    }

    /**
     * A target outside the season is ignored, so offset -1 from episode 0 gives -1 and nothing
     * changes.
     */
    fun changeEpisode(offset: Int) {
        val d = _uiState.value.detail ?: return
        val s = d.seasons.getOrNull(_uiState.value.seasonIndex) ?: return
        val idx = _uiState.value.episodeIndex + offset
        val e = s.episodes.getOrNull(idx) ?: return
        _uiState.value = _uiState.value.copy(episodeIndex = idx, videoUrl = resolvePlayUrl(e.url))
    }

    fun toggleExpanded() {
        _uiState.value = _uiState.value.copy(isExpanded = !_uiState.value.isExpanded)
    }
}
