/*
 * Renders the first three hot items of a category as ranking rows.
 */
package com.bratalio.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class RankingListItem(
    private val category: CategoryContent,
    private val onClick: (Long) -> Unit
) {
  @Composable
  fun renderRanking(scope: LazyItemScope) {
    // Fewer than three hot items simply yield fewer rows.
    val items = category.hot.take(3)
    val rows = items.map { item ->
      val meta = buildList {
        item.typeNameText()?.let(::add)
        item.remarksText()?.let(::add)
      }.joinToString(" · ")
      RankingRow(
        id = item.id,
        title = item.name,
        subtitle = meta,
        picUrl = item.pic
      )
    }
    RankingList(rows = rows, onClick = onClick)
  }
}
