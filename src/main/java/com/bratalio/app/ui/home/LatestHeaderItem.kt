/*
 * Draws a section header whose tap is reported to the caller with the fixed key "latest",
 * following the same pattern as the hot header.
 */
package com.bratalio.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class LatestHeaderItem(
    private val onLatestClick: (String) -> Unit
) {
  @Composable
  fun renderLatestHeader(scope: LazyItemScope) {
    SectionHeader(title = "最近更新", subtitle = "根据你的追番口味推荐") { notifyLatest() }
  }

  private fun notifyLatest() {
    onLatestClick("latest")
  }
}
