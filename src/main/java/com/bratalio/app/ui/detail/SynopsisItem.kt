/*
 * Shows a synopsis section: a fixed heading, then either the drama's synopsis with an
 * expand/collapse label, or a placeholder when there is no text. Whether the body is clamped comes
 * from the uiState captured at construction. Taps on the body or the label go to
 * viewModel.toggleExpanded, so the new state appears only once this item is rebuilt with the
 * updated uiState.
 */
package com.bratalio.app.ui.detail

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.material3.Text
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bratalio.app.data.DramaDetail
import theme.ApplicationSetup

/**
 * Renders the "剧情简介" (synopsis) section with expand/collapse toggle.
 */
internal class SynopsisItem(
    private val dramaDetail: DramaDetail,
    private val uiState: DetailUiState,
    private val viewModel: DetailViewModel
) {

    /**
     * Both this and collapseSynopsis flip the same flag, so each tap target switches the state,
     * whichever one is used.
     */
    private fun expandSynopsis(viewModel: DetailViewModel) {
        viewModel.toggleExpanded()
    }

    private fun collapseSynopsis(viewModel: DetailViewModel) {
        viewModel.toggleExpanded()
    }

    @Composable
    private fun renderSynopsis() {
        Column(
            modifier = Modifier.padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "剧情简介",
                color = ApplicationSetup.titleColor(),
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )
            Spacer(modifier = Modifier.height(8.dp))

            // Null and blank synopses are treated alike and fall through to the placeholder below.
            val synopsis = dramaDetail.synopsis?.takeIf { it.isNotBlank() }
            if (synopsis != null) {
                val expanded = uiState.isExpanded
                // Collapsed text stops at four lines with an ellipsis; expanded text uses
                // Int.MAX_VALUE, so nothing is cut.
                Text(
                    text = synopsis,
                    color = ApplicationSetup.synopsisColor(),
                    fontSize = 13.sp,
                    lineHeight = 22.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = if (expanded) Int.MAX_VALUE else 4,
                    modifier = Modifier.clickable { expandSynopsis(viewModel) }
                )
                Spacer(modifier = Modifier.height(4.dp))
                // The label reads 收起 (collapse) while expanded and 展开全部 (expand all) otherwise,
                // matching the maxLines choice above.
                Text(
                    text = if (expanded) "收起" else "展开全部",
                    color = ApplicationSetup.expandColor(),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Normal,
                    modifier = Modifier.clickable { collapseSynopsis(viewModel) }
                )
            }
            // Shows 暂无简介 (no synopsis) without any toggle, since there is nothing to expand.
            if (synopsis == null) {
                Text(
                    text = "暂无简介",
                    color = ApplicationSetup.placeholderColor(),
                    fontSize = 13.sp
                )
            }
        }
    }

    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        renderSynopsis()
    }
}
