/*
 * The home screen: category tabs over a horizontal pager, one page a category. The first tab is the
 * recommended view (tid null: hot header, hot shelf, ranking and latest); the others are paged grids
 * that load more near their end. Paging prefetches the neighbouring categories.
 */
package com.bratalio.app.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.bratalio.app.data.VideoItem
import kotlinx.coroutines.launch
import theme.AccentColor
import theme.Primary
import theme.TextSecondary

/**
 * Turns HomeViewModel state into tabs and pages; retries, page changes and load-more all go back
 * to the view model.
 */
@Composable
fun HomeScreen(onOpen: (Long) -> Unit, vm: HomeViewModel = viewModel()) {
    val state by vm.uiState.collectAsState()
    // A load or error takes the whole screen only while there are no categories yet. An empty list
    // with neither flag falls through to a lone 推荐 tab.
    if (state.cats.isEmpty() && (state.catsLoading || state.catsError != null)) {
        ErrorOrLoading(state.catsError, state.catsLoading) { vm.reload() }
        return
    }
    // The first tab's 0L never reaches the view model as a category id, because the pager maps
    // page 0 to a null tid.
    val tabs = listOf(0L to "推荐") + state.cats.map { it.id to it.name }
    // The pager's page count and the page collector read tabs through this holder, so both see the
    // latest list without the pager state being recreated.
    val tabsState = rememberUpdatedState(tabs)
    val pagerState = rememberPagerState { tabsState.value.size }
    val scope = rememberCoroutineScope()
    LaunchedEffect(pagerState) {
        // Each change of current page goes to SelectedIdsCollector together with the holder, so it
        // finds ids in the tabs of that moment.
        snapshotFlow { pagerState.currentPage }.collect(SelectedIdsCollector(vm, tabsState))
    }
    Column(modifier = Modifier.fillMaxSize()) {
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Bottom,
            modifier = Modifier.padding(16.dp)
        ) {
            // Built with the current page so the selected tab can be marked; a tap launches the
            // pager scroll in the screen's scope, because scrolling suspends.
            val tabItem = CategoryTabItem(tabs, pagerState.currentPage) { index ->
                scope.launch { ScrollPagerCoroutine(pagerState, index).scroll() }
            }
            items(tabs.size) { index -> tabItem.renderTab(this, index) }
        }
        HorizontalPager(state = pagerState, modifier = Modifier.weight(1f)) { page ->
            val tid = tabs.getOrNull(page)?.first?.takeIf { page > 0 }
            // A page with no entry yet shows as loading, not empty.
            val content = state.contents[tid] ?: CategoryContent(loading = true)
            // Once a page has loaded, its data stays on screen even if a later load or error sets
            // the flags again.
            if (!content.loaded && (content.loading || content.error != null)) {
                ErrorOrLoading(content.error, content.loading) { vm.refreshCategory(tid) }
            } else if (tid == null) {
                RecommendPage(content, onOpen)
            } else {
                GridPage(content, tid, vm, onOpen)
            }
        }
    }
}

/**
 * Loading wins over an error, and a null message falls back to the default text.
 */
@Composable
private fun ErrorOrLoading(error: String?, loading: Boolean, onRetry: () -> Unit) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        if (loading) CircularProgressIndicator(color = AccentColor)
        else Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(error ?: "网络加载失败", color = TextSecondary, fontSize = 15.sp)
            Text("重试", color = Primary, fontSize = 14.sp, modifier = Modifier.clickable { onRetry() }.padding(12.dp))
        }
    }
}

@Composable
private fun RecommendPage(content: CategoryContent, onOpen: (Long) -> Unit) {
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        item { HotHeaderItem { }.renderHotHeader(this) }
        item { RecommendShelfItem(content, onOpen).renderShelf(this) }
        item(content = HomeScreenSingletons.spacerItem)
        item { RankingListItem(content, onOpen).renderRanking(this) }
        item { LatestHeaderItem { }.renderLatestHeader(this) }
        // Latest items go three to a row. For example, 7 items give rows of 3, 3 and 1, and the
        // last row gets 2 empty weighted boxes so each cell keeps a third of the width.
        val rows = content.latest.chunked(3)
        items(rows.size) { index ->
            Row(modifier = Modifier.padding(horizontal = 12.dp)) {
                rows[index].forEach { Box(Modifier.weight(1f)) { VideoGridCell(it, onOpen) } }
                repeat(3 - rows[index].size) { Box(Modifier.weight(1f)) }
            }
        }
    }
}

@Composable
private fun GridPage(content: CategoryContent, tid: Long, vm: HomeViewModel, onOpen: (Long) -> Unit) {
    val gridState = rememberLazyGridState()
    // Also keyed on content, so each new content value restarts the collector with current state;
    // the flow emits the index of the last visible item, or null when none is laid out.
    LaunchedEffect(gridState, content) {
        snapshotFlow { gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index }
            .collect(LoadMoreCollector(content, vm, tid))
    }
    val cell = CategoryGridItem(content, onOpen)
    LazyVerticalGrid(columns = GridCells.Fixed(3), state = gridState, modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
        // Keys are item ids, so they must be unique within gridItems, as a lazy grid requires.
        items(
            content.gridItems.size,
            key = ItemKeyLambda({ _, item -> (item as VideoItem).id }, content.gridItems)
        ) { index -> cell.renderGridItem(this, index) }
        // Both footers span the whole three-cell line.
        if (content.gridLoadingMore) item(span = { GridItemSpan(maxLineSpan) }, content = HomeScreenSingletons.loadingMoreItem)
        if (content.gridEnd) item(span = { GridItemSpan(maxLineSpan) }, content = HomeScreenSingletons.noMoreItem)
    }
}
