/*
 * The player area of the detail screen and the small pieces the detail items call. VideoPlayer
 * plays videoUrl through the player with PlayerCache, skipping the intro when SkipIntroPrefs says
 * so; setFullscreenMode switches the window to fullscreen landscape and back.
 */
package com.bratalio.app.ui.detail

import android.content.pm.ActivityInfo
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.exoplayer.ExoPlayer
import com.bratalio.app.data.Episode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import theme.Accent
import theme.ChipBackground
import theme.TextPrimary
import theme.TextSecondary

/**
 * A null activity returns before anything changes. Entering fullscreen adds FLAG_FULLSCREEN and
 * asks for sensor landscape, which allows either landscape direction; leaving clears the flag and
 * hands orientation back to the system with UNSPECIFIED.
 */
fun setFullscreenMode(activity: ComponentActivity?, fullscreen: Boolean) {
    val window = activity?.window ?: return
    if (fullscreen) window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    else window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    activity.requestedOrientation = if (fullscreen) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    else ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
}

/**
 * Only shows the episodes and the fullscreen state the caller passes and reports taps through the
 * callbacks; the single player it owns follows videoUrl.
 */
@Composable
fun VideoPlayer(
    title: String,
    videoUrl: String?,
    isFullscreen: Boolean,
    hasPrev: Boolean,
    hasNext: Boolean,
    activity: ComponentActivity?,
    onPrev: () -> Unit,
    onNext: () -> Unit,
    episodes: List<Episode>,
    episodeIndex: Int,
    onSelectEpisode: (Int) -> Unit,
    onBack: () -> Unit,
    onFullscreenChange: (Boolean) -> Unit,
) {
    val context = activity ?: LocalContext.current
    // Created once for each time VideoPlayer enters the composition and reused for every URL; the
    // DisposableEffect releases it when VideoPlayer leaves, so nothing may use it after that.
    val player = remember { ExoPlayer(PlayerCache.getCache(context)) }
    var playing by remember { mutableStateOf(false) }
    DisposableEffect(player) { onDispose { player.release() } }
    // Keyed on videoUrl, so a new URL cancels the running block and starts again, while a null URL
    // does nothing and leaves the current media in place.
    LaunchedEffect(videoUrl) {
        if (videoUrl == null) return@LaunchedEffect
        // Handing over the URL runs on Dispatchers.IO; the seek and play below run after it
        // returns, back on the composition's dispatcher.
        withContext(Dispatchers.IO) { player.setMediaUrl(videoUrl) }
        // The stored value is in seconds and seekTo takes milliseconds, so 90 becomes 90000.
        if (SkipIntroPrefs.isEnabled(context)) player.seekTo(SkipIntroPrefs.getSeconds(context) * 1000L)
        player.play()
        // The play/pause label follows this flag, which is set only here and in the toggle below,
        // each time from player.isPlaying at that moment.
        playing = player.isPlaying
    }
    Column(modifier = Modifier.fillMaxSize().background(Color.Black).padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            PlayerButton("返回", onClick = onBack)
            Text(title, color = Color.White, fontSize = 14.sp, maxLines = 1, modifier = Modifier.padding(start = 8.dp))
        }
        Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            PlayerButton(if (playing) "暂停" else "播放") {
                if (player.isPlaying) player.pause() else player.play()
                playing = player.isPlaying
            }
        }
        // The episode strip appears only in fullscreen with a non-empty list. The chip at
        // episodeIndex is highlighted, so the default of -1 highlights none.
        if (isFullscreen && episodes.isNotEmpty()) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                episodes.forEachIndexed { index, episode ->
                    PlayerButton(episode.name, index == episodeIndex) { onSelectEpisode(index) }
                }
            }
        }
        // Previous and next show only when the caller says such an episode exists; the fullscreen
        // button passes the flipped state and leaves the switch to the caller.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            if (hasPrev) PlayerButton("上集", onClick = onPrev)
            if (hasNext) PlayerButton("下集", onClick = onNext)
            PlayerButton(if (isFullscreen) "退出全屏" else "全屏") { onFullscreenChange(!isFullscreen) }
        }
    }
}

/**
 * Clip comes before background so the fill takes the rounded corners, and clickable comes before
 * padding so the padded area also takes taps. Selected chips use Accent and the others a
 * translucent white.
 */
@Composable
private fun PlayerButton(label: String, selected: Boolean = false, onClick: () -> Unit) {
    Text(
        text = label,
        color = Color.White,
        fontSize = 12.sp,
        modifier = Modifier.clip(RoundedCornerShape(6.dp))
            .background(if (selected) Accent else Color(0x66FFFFFF))
            .clickable { onClick() }
            .padding(horizontal = 10.dp, vertical = 6.dp)
    )
}

@Composable
internal fun ShowMetaRow(label: String, value: String) {
    Row {
        // The fixed 40dp label width lines up the values of stacked rows; a value wraps to at most
        // two lines.
        Text(label, color = TextSecondary, fontSize = 12.sp, modifier = Modifier.width(40.dp))
        Text(value, color = TextPrimary, fontSize = 12.sp, maxLines = 2)
    }
}

@Composable
internal fun ShowTagChip(tag: String) {
    Text(
        text = tag,
        color = Accent,
        fontSize = 12.sp,
        modifier = Modifier.clip(RoundedCornerShape(10.dp)).background(ChipBackground)
            .padding(horizontal = 10.dp, vertical = 6.dp)
    )
}

/** A grey placeholder block shown where detail content is not ready yet. */
@Composable
fun DetailPreview() {
    // Height is set before padding, so the block is 120dp tall with 20dp inside it on every side,
    // and the grey fill covers only the inner 80dp-high area.
    Box(modifier = Modifier.fillMaxWidth().height(120.dp).padding(20.dp).background(ChipBackground))
}
