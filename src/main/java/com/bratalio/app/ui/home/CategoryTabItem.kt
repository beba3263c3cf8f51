/*
 * Draws one label in a row of category tabs, styled by whether its index matches the selected one,
 * and reports taps by index.
 */
package com.bratalio.app.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import theme.TextPrimary
import theme.TextSecondary

internal class CategoryTabItem(
    private val tabs: List<Pair<Long, String>>,
    private val selectedIndex: Int,
    private val onSelect: (Int) -> Unit
) {
  @Composable
  fun renderTab(scope: LazyItemScope, index: Int) {
    // Only the label is read; the id half of each pair is ignored here.
    val (_, label) = tabs[index]
    val selected = selectedIndex == index
    // Tapping only reports the index, because selectedIndex is fixed for this instance and the
    // caller must apply the new selection.
    Column(modifier = Modifier.clickable { selectTab(index) }) {
      Text(
        text = label,
        color = if (selected) TextPrimary else TextSecondary,
        fontSize = if (selected) 18.sp else 15.sp,
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
        maxLines = 1
      )
    }
  }

  private fun selectTab(index: Int) {
    onSelect(index)
  }
}
