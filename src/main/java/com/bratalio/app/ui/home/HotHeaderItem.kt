/*
 * Draws a section header for the hot items and reports a tap on it to the caller with the fixed
 * key "hot".
 */
package com.bratalio.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class HotHeaderItem(
    private val onHotClick: (String) -> Unit
) {
  @Composable
  fun renderHotHeader(scope: LazyItemScope) {
    SectionHeader(title = "正在热播", subtitle = "大家都在看") { notifyHot() }
  }

  private fun notifyHot() {
    onHotClick("hot")
  }
}
