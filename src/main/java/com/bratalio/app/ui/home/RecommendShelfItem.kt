/*
 * Shows all of a category's hot items in one shelf, passing item clicks to the caller.
 */
package com.bratalio.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class RecommendShelfItem(
    private val category: CategoryContent,
    private val onClick: (Long) -> Unit
) {
  @Composable
  fun renderShelf(scope: LazyItemScope) {
    HotShelf(items = category.hot, onClick = onClick)
  }
}
