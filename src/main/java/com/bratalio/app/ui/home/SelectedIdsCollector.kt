/*
 * Forwards each selected tab index to the view model's prefetch along with all tab ids.
 */
package com.bratalio.app.ui.home

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

internal class SelectedIdsCollector(
    private val viewModel: HomeViewModel,
    private val tabsState: State<List<Pair<Long, String>>>
) : FlowCollector<Int> {
  override suspend fun emit(value: Int) {
    // Read at each emit, so the current tabs are used.
    val tabs = tabsState.value
    val ids = tabs.map { it.first }
    viewModel.prefetchAround(value, ids)
  }
}
