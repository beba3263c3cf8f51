/*
 * Shows one drama's detail page: a video player on top and, outside fullscreen, either a loading
 * spinner, an error with a retry action, or the detail list with metadata and episode chips.
 * DetailScreen gets a per-movie DetailViewModel, collects its uiState, and turns the current
 * season and episode indices into a title, prev/next flags and an episode list for VideoPlayer.
 * Episode changes go back through the ViewModel's changeEpisode and selectEpisode, and each
 * resulting state is also reported to saveHistory for logged-in users. Fullscreen is local state,
 * and setFullscreenMode is called in step with it on every toggle and on disposal.
 */
package com.bratalio.app.ui.detail

import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.bratalio.app.data.ApiClient
import com.bratalio.app.data.DramaDetail
import com.bratalio.app.data.SessionStore
import theme.Accent
import theme.ChipBackground
import theme.DividerColor
import theme.Primary
import theme.TextPrimary
import theme.TextSecondary

@Composable
fun DetailScreen(movieId: Long, onBack: () -> Unit) {
    // Keying by movie id, for example "detail_42", gives each movie its own ViewModel instance, so
    // opening another movie never reuses this one's state.
    val vm: DetailViewModel = viewModel(key = "detail_$movieId", factory = DetailViewModelFactory(movieId))
    val uiState by vm.uiState.collectAsState()
    val context = LocalContext.current
    // Null when the context is not a ComponentActivity; that null is still passed on to
    // setFullscreenMode and VideoPlayer.
    val activity = remember(context) { context as? ComponentActivity }
    var isFullscreen by remember { mutableStateOf(false) }

    // Both lambdas call setFullscreenMode before flipping isFullscreen, so the window mode and the
    // layout choice below always change together.
    val exitFullscreen = {
        setFullscreenMode(activity, false)
        isFullscreen = false
    }
    val enterFullscreen = {
        setFullscreenMode(activity, true)
        isFullscreen = true
    }

    // While fullscreen, back leaves fullscreen instead of the screen
    BackHandler(enabled = isFullscreen) { exitFullscreen() }

    // Leaving this screen while fullscreen would otherwise keep the activity in fullscreen mode,
    // so disposal always switches it off, even if it is already off.
    DisposableEffect(Unit) {
        onDispose {
            setFullscreenMode(activity, false)
        }
    }

    // Records watch history for the current episode when the user is logged in
    LaunchedEffect(uiState.detail, uiState.seasonIndex, uiState.episodeIndex) {
        // The effect restarts whenever the detail or either index changes, and any season or
        // episode index out of range simply skips saving.
        val current = uiState.detail ?: return@LaunchedEffect
        val season = current.seasons.getOrNull(uiState.seasonIndex) ?: return@LaunchedEffect
        val episodeName = season.episodes.getOrNull(uiState.episodeIndex)?.name ?: return@LaunchedEffect
        // The login check runs after the index checks, so a guest never triggers a network call.
        if (!SessionStore.isLoggedIn(context)) return@LaunchedEffect
        // A failing call is swallowed here, so the screen never shows or retries a history error.
        try {
            ApiClient.api.saveHistory(movieId, season.name, episodeName)
        } catch (e: Exception) {
            // saving history is best-effort
        }
    }

    // Joins the drama title and episode name, for example "Show · Ep 3". Without a matching
    // episode it is just the title, and before the detail loads it is the fixed placeholder
    // string.
    val title = uiState.detail?.let { detail ->
        val episodeName = detail.seasons.getOrNull(uiState.seasonIndex)?.episodes?.getOrNull(uiState.episodeIndex)?.name
        var text = detail.title
        if (episodeName != null) {
            text = text + " · " + episodeName
        }
        text
    } ?: "加载中…"
    // hasNext is true only while the index is below the last position: with 10 episodes, index 8
    // gives true and index 9 gives false. A missing season also gives false.
    val hasPrev = uiState.episodeIndex > 0
    val hasNext = uiState.detail?.seasons?.getOrNull(uiState.seasonIndex)?.episodes
        ?.let { uiState.episodeIndex < it.size - 1 } ?: false
    // The same season lookup fed to the player; an unloaded detail or a bad season index yields an
    // empty list instead of null.
    val episodes = uiState.detail?.seasons?.getOrNull(uiState.seasonIndex)?.episodes ?: emptyList()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        // The player fills the whole column in fullscreen, otherwise it keeps a 16:9 box at full
        // width.
        Box(
            modifier = if (isFullscreen) Modifier.fillMaxSize()
            else Modifier.fillMaxWidth().aspectRatio(16f / 9f)
        ) {
            // The back callback first exits fullscreen and only leaves the screen when already
            // windowed, matching the BackHandler above.
            VideoPlayer(
                title,
                uiState.videoUrl,
                isFullscreen,
                hasPrev,
                hasNext,
                activity,
                { vm.changeEpisode(-1) },
                { vm.changeEpisode(1) },
                episodes,
                uiState.episodeIndex,
                { index -> vm.selectEpisode(index) },
                { if (isFullscreen) exitFullscreen() else onBack() },
                { fullscreen -> if (fullscreen) enterFullscreen() else exitFullscreen() },
            )
        }
        // In fullscreen nothing below the player is composed, so loading, error and content appear
        // only in windowed mode.
        if (!isFullscreen) {
            // Loading wins over error, and error wins over content, so a reload that sets
            // isLoading hides the old error message.
            if (uiState.isLoading) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(color = Primary, strokeWidth = 2.5.dp)
                }
            } else if (uiState.error != null) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = uiState.error ?: "加载失败",
                        color = TextSecondary,
                        fontSize = 15.sp
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(
                        text = "重新加载",
                        modifier = Modifier.clickable { vm.load() },
                        color = Primary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            } else {
                // With no loading, no error and no detail yet, the area below the player stays
                // empty.
                uiState.detail?.let { detail ->
                    DetailContent(detail, uiState, vm)
                }
            }
        }
    }
}

/**
 * Lays out the loaded detail as a LazyColumn: title, season count, the playing episode with
 * prev/next chips, and a horizontally scrolling row of chips for the current season.
 */
@Composable
private fun DetailContent(
    detail: DramaDetail,
    uiState: DetailUiState,
    viewModel: DetailViewModel,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 32.dp)
    ) {
        item {
            Text(
                text = detail.title,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp),
                color = TextPrimary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }
        item {
            Column(modifier = Modifier.padding(horizontal = 20.dp)) {
                MetaRow("季数", detail.seasons.size.toString())
            }
        }
        item { SynopsisItem(detail, uiState, viewModel)(this) }
        item { CastAndGenreItem(detail)(this) }
        item {
            Row(modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp)) {
                detail.seasons.forEachIndexed { index, season ->
                    EpisodeChip(season.name, index == uiState.seasonIndex, false, { viewModel.selectLine(index) }, Modifier.padding(end = 8.dp))
                }
            }
        }
        item { DividerLine() }
        item {
            // A bad index gives a null episode, which MetaRow shows as an empty value.
            val episode = detail.seasons.getOrNull(uiState.seasonIndex)?.episodes?.getOrNull(uiState.episodeIndex)
            Column(modifier = Modifier.padding(horizontal = 20.dp)) {
                MetaRow("正在播放", episode?.name ?: "")
                Spacer(modifier = Modifier.height(12.dp))
                Row {
                    EpisodeChip("上一集", false, false, { viewModel.changeEpisode(-1) })
                    Spacer(modifier = Modifier.width(8.dp))
                    EpisodeChip("下一集", false, false, { viewModel.changeEpisode(1) })
                }
            }
        }
        item { DividerLine() }
        // The chip row is left out when there are no seasons; a season index out of range still
        // shows an empty row.
        if (detail.seasons.isNotEmpty()) {
            item {
                val episodes = detail.seasons.getOrNull(uiState.seasonIndex)?.episodes ?: emptyList()
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState())
                        .padding(horizontal = 20.dp)
                ) {
                    // Exactly one chip is selected, the one whose position equals
                    // uiState.episodeIndex; tapping any chip hands its position to selectEpisode.
                    episodes.forEachIndexed { index, episode ->
                        EpisodeChip(
                            label = episode.name,
                            selected = index == uiState.episodeIndex,
                            highlighted = false,
                            onClick = { viewModel.selectEpisode(index) },
                            modifier = Modifier.padding(end = 8.dp)
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun EpisodeChip(
    label: String,
    selected: Boolean,
    highlighted: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier is applied before clip and background, so padding passed in, such as
    // end = 8.dp, becomes a gap outside the chip.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .background(if (selected) Accent else ChipBackground)
            .clickable { onClick() }
            .padding(horizontal = 6.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center
    ) {
        // Text colour priority is selected (white), then highlighted (Primary), else Accent.
        Text(
            text = label,
            color = if (selected) Color.White else if (highlighted) Primary else Accent,
            fontSize = 12.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

@Composable
private fun MetaRow(label: String, value: String) {
    Row(modifier = Modifier) {
        // The fixed 34.dp label width keeps values aligned across rows; longer labels wrap inside
        // that width.
        Text(
            text = label,
            modifier = Modifier.width(34.dp),
            color = TextSecondary,
            fontSize = 12.sp
        )
        Text(
            text = value,
            color = TextPrimary,
            fontSize = 12.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
    }
}

@Composable
private fun DividerLine() {
    // Padding comes before fillMaxWidth and background, so the 1.dp line is inset 20.dp on each
    // side with 16.dp of space above and below.
    Box(
        modifier = Modifier
            .padding(horizontal = 20.dp, vertical = 16.dp)
            .fillMaxWidth()
            .height(1.dp)
            .background(DividerColor)
    )
}
