/*
 * Adapts a category's grid items to lazy grid cells, drawing one video cell per index and passing
 * clicks through.
 */
package com.bratalio.app.ui.home

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal class CategoryGridItem(
    private val category: CategoryContent,
    private val onClick: (Long) -> Unit
) {
  @Composable
  fun renderGridItem(scope: LazyGridItemScope, index: Int) {
    VideoGridCell(category.gridItems[index], onClick)
  }
}
