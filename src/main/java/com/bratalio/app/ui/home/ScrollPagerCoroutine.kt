/*
 * Wraps an animated pager scroll to one fixed page, suspending until the animation finishes.
 */
package com.bratalio.app.ui.home

import androidx.compose.foundation.pager.PagerState

internal class ScrollPagerCoroutine(
    private val pagerState: PagerState,
    private val page: Int
) {
  suspend fun scroll() {
    pagerState.animateScrollToPage(page)
  }
}
