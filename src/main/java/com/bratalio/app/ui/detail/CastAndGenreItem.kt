/*
 * Lays out a drama's credits in one padded column: an optional director row, an optional actors
 * row, then a horizontally scrolling strip of chips built from the comma-separated cast and genre
 * strings. Each row is skipped when its value is null or blank, and the strip is skipped when no
 * tag is left after filtering.
 */
package com.bratalio.app.ui.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bratalio.app.data.DramaDetail

/**
 * Renders the director/actors rows and the cast/genre chip strip.
 */
internal class CastAndGenreItem(
    private val dramaDetail: DramaDetail
) {

    @Composable
    private fun renderContent() {
        Column(
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 6.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A null or blank director omits both the row and its spacer, so no gap is left
            // behind.
            dramaDetail.director?.takeIf { it.isNotBlank() }?.let { d ->
                ShowMetaRow(label = "导演", value = d)
                Spacer(modifier = Modifier.height(6.dp))
            }

            dramaDetail.actors?.takeIf { it.isNotBlank() }?.let { a ->
                ShowMetaRow(label = "主演", value = a)
                Spacer(modifier = Modifier.height(6.dp))
            }

            // Cast and genre chips in a horizontal scroll
            val combinedTags = listOf(dramaDetail.cast, dramaDetail.genre)
                .filter { it.isNotBlank() }
                .flatMap { it.split(",") }
                .filter { it.isNotBlank() }
                .distinct()

            // Tags come from splitting cast and genre on commas without trimming, dropping blank
            // pieces and keeping the first of any exact duplicates; for example, cast "A,B" and
            // genre "B,,C" give A, B, C.
            if (combinedTags.isNotEmpty()) {
                LazyRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    items(combinedTags.size) { index -> ShowTagChip(combinedTags[index]) }
                }
            }
        }
    }

    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        renderContent()
    }
}
