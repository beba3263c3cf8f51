/*
 * The home list pieces the item files call: a video cell for the grid, a section header, the
 * ranking rows and the hot shelf. Posters are a plain coloured placeholder block.
 */
package com.bratalio.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bratalio.app.data.VideoItem
import theme.Accent
import theme.ChipBackground
import theme.HintTextColor
import theme.TextPrimary
import theme.TextSecondary

/**
 * One ranking line; RankingList shows its title and subtitle and passes the id back through
 * onClick.
 */
data class RankingRow(val id: Long, val title: String, val subtitle: String, val picUrl: String?)

/**
 * A null or blank typeName both become null, so callers can skip the text with ?.let.
 */
fun VideoItem.typeNameText(): String? = typeName?.takeIf { it.isNotBlank() }

/**
 * The same rule applies to remarks; VideoGridCell shows the line only when this is non-null.
 */
fun VideoItem.remarksText(): String? = remarks?.takeIf { it.isNotBlank() }

/**
 * Its size comes wholly from the caller's modifier, and clipping before the background rounds the
 * fill.
 */
@Composable
private fun Poster(modifier: Modifier) {
    Spacer(modifier.clip(RoundedCornerShape(8.dp)).background(ChipBackground))
}

@Composable
fun VideoGridCell(item: VideoItem, onClick: (Long) -> Unit) {
    // Padding sits outside clickable, so the 4dp margin takes no taps, and only the id is passed
    // up.
    Column(modifier = Modifier.padding(4.dp).clickable { onClick(item.id) }) {
        // Width over height is 0.7. In the 110dp HotShelf column the cell is 102dp wide after its
        // padding, so the poster is about 146dp tall.
        Poster(Modifier.fillMaxWidth().aspectRatio(0.7f))
        Text(item.name, color = TextPrimary, fontSize = 13.sp, maxLines = 1)
        item.remarksText()?.let { Text(it, color = HintTextColor, fontSize = 11.sp, maxLines = 1) }
    }
}

@Composable
fun SectionHeader(title: String, subtitle: String, onClick: () -> Unit) {
    // The whole row, padding included, is one tap target; Bottom alignment sets the smaller
    // subtitle on the title's lower edge.
    Row(
        modifier = Modifier.fillMaxWidth().clickable { onClick() }.padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.Bottom
    ) {
        Text(title, color = TextPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Text(subtitle, color = TextSecondary, fontSize = 12.sp, modifier = Modifier.padding(start = 8.dp))
    }
}

@Composable
fun RankingList(rows: List<RankingRow>, onClick: (Long) -> Unit) {
    Column(modifier = Modifier.padding(horizontal = 16.dp)) {
        // Numbers are index + 1, so the first row shows 1; this is a plain Column, so every row is
        // composed at once.
        rows.forEachIndexed { index, row ->
            Row(
                modifier = Modifier.fillMaxWidth().clickable { onClick(row.id) }.padding(vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("${index + 1}", color = Accent, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.width(24.dp))
                Poster(Modifier.size(48.dp, 64.dp))
                Column(modifier = Modifier.padding(start = 10.dp)) {
                    Text(row.title, color = TextPrimary, fontSize = 14.sp, maxLines = 1)
                    Text(row.subtitle, color = TextSecondary, fontSize = 12.sp, maxLines = 1)
                }
            }
        }
    }
}

@Composable
fun HotShelf(items: List<VideoItem>, onClick: (Long) -> Unit) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(4.dp), modifier = Modifier.padding(horizontal = 12.dp)) {
        // Items are addressed by index with no key and follow the list order as given; each cell
        // is fixed at 110dp wide.
        items(items.size) { index ->
            Column(modifier = Modifier.width(110.dp)) { VideoGridCell(items[index], onClick) }
        }
    }
}
