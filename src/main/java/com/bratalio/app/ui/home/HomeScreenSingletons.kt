/*
 * Holds three composable item lambdas as fields of a single object, so each one is created once
 * and every caller that passes it to a list or grid item gets the same instance. The spacer lambda
 * targets `LazyItemScope` for plain lazy lists. The other two target `LazyGridItemScope`, so they
 * can be used only as grid items. All three draw fixed content and read no state.
 */
package com.bratalio.app.ui.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import theme.AccentColor
import theme.HintTextColor

// 模块：HomeScreen
// 作用：放置共享单例内容项，避免每帧重组重复创建 lambda
object HomeScreenSingletons {
    // 列表中的内容间距项（6dp 空白）
    val spacerItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(6.dp))
    }

    // 瀑布流加载下一页时的加载指示项
    val loadingMoreItem: @Composable LazyGridItemScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth().padding(10.dp),
            contentAlignment = Alignment.Center
        ) {
            // No progress value is passed, so the spinner is indeterminate and keeps turning until
            // the item is removed. It is 22dp with a 2dp stroke, centred in a full-width box with
            // 10dp padding.
            CircularProgressIndicator(
                modifier = Modifier.size(22.dp),
                color = AccentColor,
                strokeWidth = 2.dp
            )
        }
    }

    // 瀑布流滑到底部时的"没有更多了"提示项
    val noMoreItem: @Composable LazyGridItemScope.() -> Unit = {
        Text(
            text = "没有更多了",
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            color = HintTextColor,
            fontSize = 12.sp,
            textAlign = TextAlign.Center
        )
    }
}
