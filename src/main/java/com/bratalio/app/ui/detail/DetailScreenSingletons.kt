/*
 * Holds two stored composable lazy-item lambdas, and each one renders DetailPreview.
 */
package com.bratalio.app.ui.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

object DetailScreenSingletons {
  val lambda1: @Composable LazyItemScope.() -> Unit = {
    DetailPreview()
  }

  val lambda2: @Composable LazyItemScope.() -> Unit = {
    DetailPreview()
  }
}
