/*
 * Turns nullable scroll indexes into next-page requests for one category grid.
 */
package com.bratalio.app.ui.home

import kotlinx.coroutines.flow.FlowCollector

internal class LoadMoreCollector(
    private val category: CategoryContent,
    private val viewModel: HomeViewModel,
    private val categoryId: Long?
) : FlowCollector<Int?> {
  override suspend fun emit(value: Int?) {
    // Request the next page once the index comes within six items of the end.
    if (value != null && category.gridItems.isNotEmpty() &&
        !category.gridEnd && value >= category.gridItems.size - 6) {
      // With 20 items, index 14 or later triggers this; null indexes, empty grids and grids marked
      // gridEnd never do.
      viewModel.loadMoreGrid(categoryId)
    }
  }
}
