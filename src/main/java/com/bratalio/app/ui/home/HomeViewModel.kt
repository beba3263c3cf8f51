/*
 * Holds the home screen state as a single HomeUiState flow: the category list plus a map of
 * per-category content keyed by nullable tid, where null is the recommended view. Loading the
 * categories triggers loading the recommended content, and paging and prefetch calls then fill the
 * map on demand. Each loader marks its map entry busy before launching its request, so repeated
 * calls skip work already in flight.
 */
package com.bratalio.app.ui.home

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bratalio.app.data.ApiClient
import com.bratalio.app.data.AppApi
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * A grid page shorter than this size is treated as the last page.
 */
private const val GRID_PAGE_SIZE = 21

/**
 * 首页 ViewModel —— 承载“分类列表 + 各分类内容按需加载”，并为竖向分页翻页提供预加载与缓存。
 */
class HomeViewModel : ViewModel() {

    private val repository: AppApi = ApiClient.api

    private val mutableState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = mutableState.asStateFlow()

    init {
        loadCats()
    }

    // 拉取分类列表，结果缓存于 cats。
    private fun loadCats() {
        // Only an empty category list passes this guard, which is why reload clears the list
        // first.
        if (mutableState.value.cats.isNotEmpty()) return
        viewModelScope.launch {
            mutableState.value = mutableState.value.copy(catsLoading = true, catsError = null)
            try {
                // A missing payload or list becomes an empty list, and the recommended content is
                // still requested afterwards.
                val list = repository.categories().payload?.list.orEmpty()
                mutableState.value = mutableState.value.copy(cats = list, catsLoading = false)
                // 默认首屏：“推荐”（tid=null）——拉取 hot+latest。
                ensureCategory(null)
            } catch (error: Exception) {
                // 记录完整的异常 cause 链
                val chain = StringBuilder("cats fail chain:")
                // Walks the whole cause chain so nested exception types and messages appear
                // together in one log line.
                var cause: Throwable? = error
                while (cause != null) {
                    chain.append(" [")
                    chain.append(cause.javaClass.name)
                    chain.append(": ")
                    chain.append(cause.message)
                    chain.append("]")
                    cause = cause.cause
                }
                Log.e("NETDBG", chain.toString())
                mutableState.value = mutableState.value.copy(
                    catsLoading = false,
                    catsError = error.message ?: "网络加载失败",
                )
            }
        }
    }

    /**
     * 拉取并缓存某分类内容（已拉取或进行中则幂等跳过）。tid=null 为“推荐”（hot+latest 双列表）。
     * 竖向翻页时被预取相邻分类，使内容提前就绪、切换无缝。[force]=true 跳过缓存强制重拉。
     */
    fun ensureCategory(tid: Long?, force: Boolean = false) {
        val existing = mutableState.value.contents[tid]
        // An in-flight load blocks every new call, even a forced one.
        if (existing?.loading == true) return
        if (!force && existing?.loaded == true) return   // 已就绪且非强制 → 跳过
        // The entry is marked loading before the coroutine starts, so a second call made at once
        // sees the flag and returns. The existing items are kept while loading.
        mutableState.value = mutableState.value.copy(
            contents = mutableState.value.contents + (tid to (existing ?: CategoryContent()).copy(loading = true, error = null)),
        )
        viewModelScope.launch {
            try {
                val content = if (tid == null) {
                    // “推荐”双列表并行。
                    val hotDef = async { repository.hotList(null, page = 1, pageSize = 20) }
                    // Both requests start before either is awaited, so hot and latest load in
                    // parallel.
                    val latestDef = async { repository.latestList(null, page = 1, pageSize = 20) }
                    val hot = hotDef.await().payload?.list.orEmpty()
                    val latest = latestDef.await().payload?.list.orEmpty()
                    CategoryContent(hot = hot, latest = latest, loaded = true)
                } else {
                    val grid = repository.latestList(tid, page = 1, pageSize = GRID_PAGE_SIZE).payload?.list.orEmpty()
                    CategoryContent(
                        gridItems = grid,
                        gridPage = 1,
                        gridEnd = grid.size < GRID_PAGE_SIZE,
                        loaded = true,
                    )
                }
                // Replaces the whole entry, so a forced reload drops grid pages that were appended
                // earlier.
                mutableState.value = mutableState.value.copy(
                    contents = mutableState.value.contents + (tid to content),
                )
            } catch (error: Exception) {
                Log.e("NETDBG", "ensureCategory fail tid=$tid", error)
                // Keeps any items already shown and only clears loading and sets the error text.
                val failed = (mutableState.value.contents[tid] ?: CategoryContent()).copy(loading = false, error = error.message ?: "网络加载失败")
                mutableState.value = mutableState.value.copy(contents = mutableState.value.contents + (tid to failed))
            }
        }
    }

    /** “最新”网格触底加载下一页并追加。 */
    fun loadMoreGrid(tid: Long?) {
        if (tid == null) return   // 推荐分类无下一页（双列表一次性加载）
        val current = mutableState.value.contents[tid] ?: return
        // Grid paging starts only after the first page has loaded, with no other load active and
        // more pages left.
        if (current.loading || current.gridLoadingMore || current.gridEnd || !current.loaded) return
        mutableState.value = mutableState.value.copy(
            contents = mutableState.value.contents + (tid to current.copy(gridLoadingMore = true)),
        )
        viewModelScope.launch {
            try {
                val next = repository.latestList(tid, page = current.gridPage + 1, pageSize = GRID_PAGE_SIZE)
                    .payload?.list.orEmpty()
                // Re-reads the entry after the suspension, because it may have changed, and falls
                // back to the snapshot taken before launching. A forced reload that finished
                // meanwhile cleared the flag: its first page stands, and this late page is dropped.
                val latest = mutableState.value.contents[tid] ?: current
                if (!latest.gridLoadingMore) return@launch
                mutableState.value = mutableState.value.copy(
                    contents = mutableState.value.contents + (tid to latest.copy(
                        gridItems = latest.gridItems + next,
                        gridPage = current.gridPage + 1,
                        gridEnd = next.size < GRID_PAGE_SIZE,
                        gridLoadingMore = false,
                    )),
                )
            } catch (_: Exception) {
                // A failure only clears the flag and leaves the page number unchanged, so the next
                // call asks for the same page again.
                mutableState.value = mutableState.value.copy(
                    contents = mutableState.value.contents + (tid to (mutableState.value.contents[tid] ?: current).copy(gridLoadingMore = false)),
                )
            }
        }
    }

    /** 预取 [center] 前后各一个分类的内容，使竖向翻页无缝。 */
    fun prefetchAround(center: Int, tids: List<Long?>) {
        // For example, center 0 gives indices -1, 0 and 1, and getOrNull drops -1. A null tid is
        // also skipped here.
        for (index in (center - 1)..(center + 1)) {
            tids.getOrNull(index)?.let(::ensureCategory)
        }
    }

    /** 强制重拉某分类（绕过缓存）。 */
    fun refreshCategory(tid: Long?) {
        ensureCategory(tid, force = true)
    }

    /** 重试加载分类。 */
    fun reload() {
        // Clearing the list lets loadCats pass its guard, while cached category contents stay in
        // place.
        mutableState.value = mutableState.value.copy(cats = emptyList())
        loadCats()
    }
}
