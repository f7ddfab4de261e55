/*
 * Builds the downloads screen from the view model's item list, filtered by a three-way tab (all,
 * movies, series). DownloadsScreen collects the list and the tab index and passes them, with both
 * view models and the context, to DownloadsScreenContent inside PremiumScreen. DownloadRow draws
 * one download card whose status line follows the DownloadManager status codes. SeriesGroupRow
 * draws a collapsible series header whose episodes reuse DownloadRow with selected = true.
 * playDownload checks that the local file can be played before handing the URI and ids to the
 * global player, and otherwise shows a toast.
 */
package com.jalranor.powtv_mobile.ui.screens.downloads

import android.app.DownloadManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.download.MyDownload
import com.jalranor.powtv_mobile.data.download.OfflineDownloadIds
import com.jalranor.powtv_mobile.ui.components.PremiumScreen
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel

/**
 * Internal rather than private, so other code in the module can use the accent; the remaining
 * colors are private to this file.
 */
internal val AccentRed = Color(0xFFE50914)
private val TextPri = Color(0xFFFFFFFF)
private val TextSec = Color(0xFFB8B8C0)
private val TextMuted = Color(0xFF6B6B75)
/**
 * The fills are white at low alpha, so they lighten whatever is drawn beneath instead of covering
 * it.
 */
private val CardFill = Color.White.copy(alpha = 0.05f)
private val FieldFill = Color.White.copy(alpha = 0.08f)
private val BorderFill = Color.White.copy(alpha = 0.1f)

/**
 * Draws one download card. The whole card and the play button respond to taps only once the
 * download has succeeded; the delete button works in every state. Passing selected = true gives
 * the nested episode look used by SeriesGroupRow: a fainter fill, no border and no thumbnail.
 */
@Composable
fun DownloadRow(
    item: DownloadUiItem,
    onClick: () -> Unit,
    onDelete: () -> Unit,
    selected: Boolean = false,
) {
    val download = item.download
    val state = download.state
    // percentDownloaded is treated as a 0–100 value; the progress bar and the percent label both
    // rely on that range.
    val progress = download.percentDownloaded
    // Only STATUS_SUCCESSFUL counts as finished, so pending, running and failed downloads cannot
    // be tapped to play.
    val isFinished = state == DownloadManager.STATUS_SUCCESSFUL

    val cardShape = RoundedCornerShape(14.dp)
    // The modifier order matters: clip comes before background so the fill keeps the rounded
    // shape, and padding comes last so the touch target covers the full card.
    val rowModifier =
        Modifier
            .fillMaxWidth()
            .clip(cardShape)
            .background(
                if (selected) Color.White.copy(alpha = 0.03f) else CardFill,
            )
            .border(
                width = 0.6.dp,
                color = if (selected) Color.Transparent else BorderFill,
                shape = cardShape,
            ).then(
                if (isFinished) {
                    Modifier.clickable(onClick = onClick)
                } else {
                    Modifier
                },
            ).padding(12.dp)

    Row(
        modifier = rowModifier,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The thumbnail is skipped for selected rows, because the series header above them already
        // shows the poster.
        if (!selected) {
            Box(
                Modifier
                    .width(100.dp)
                    .height(60.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(FieldFill),
                contentAlignment = Alignment.TopStart,
            ) {
                // The image is requested only when a poster URL exists; without one, the empty
                // FieldFill box still shows with its badge.
                if (item.metadata?.posterUrl != null) {
                    AsyncImage(
                        model = item.metadata?.posterUrl,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                }
                // The label is always the movie badge, because series episodes are drawn with
                // selected = true and never reach this box.
                TypeBadge(
                    stringResource(R.string.hero_badge_movie),
                    Modifier.align(Alignment.TopStart),
                )
            }
        }
        // weight(1f) gives the text column whatever width the thumbnail and buttons leave, so a
        // long title is cut with an ellipsis instead of pushing the buttons off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = item.metadata?.title ?: stringResource(R.string.untitled),
                color = TextPri,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(4.dp))
            when (state) {
                DownloadManager.STATUS_RUNNING -> {
                    // The percentage is scaled to the 0–1 fraction the indicator expects, for
                    // example 42.5 becomes 0.425.
                    LinearProgressIndicator(
                        progress = { progress / 100f },
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .padding(vertical = 4.dp)
                                .height(4.dp),
                        color = AccentRed,
                        trackColor = FieldFill,
                    )
                    // toInt truncates, so 42.9 percent is shown as 42.
                    Text(
                        text = stringResource(R.string.downloading_percent, progress.toInt()),
                        color = AccentRed,
                        fontSize = 11.sp,
                    )
                }

                DownloadManager.STATUS_SUCCESSFUL -> {
                    Text(
                        text = stringResource(R.string.ready_offline),
                        color = Color(0xFF4AE080),
                        fontSize = 12.sp,
                    )
                }

                DownloadManager.STATUS_FAILED -> {
                    Text(
                        text = stringResource(R.string.download_failed),
                        color = AccentRed,
                        fontSize = 12.sp,
                    )
                }

                // A pending download gets a small spinner beside the waiting text.
                DownloadManager.STATUS_PENDING -> {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(12.dp).padding(end = 4.dp),
                            strokeWidth = 2.dp,
                            color = TextSec,
                        )
                        Text(text = stringResource(R.string.waiting), color = TextSec, fontSize = 12.sp)
                    }
                }

                else -> {
                    Text(text = stringResource(R.string.waiting), color = TextSec, fontSize = 12.sp)
                }
            }
        }
        // The play button calls the same onClick as the card and appears under the same finished
        // condition.
        if (isFinished) {
            Box(
                modifier =
                    Modifier
                        .size(36.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(AccentRed.copy(alpha = 0.2f))
                        .clickable(onClick = onClick),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Filled.PlayArrow,
                    contentDescription = stringResource(R.string.play),
                    tint = AccentRed,
                    modifier = Modifier.size(20.dp),
                )
            }
        }
        // The delete button is shown for every status, including running and failed downloads.
        Box(
            modifier =
                Modifier
                    .size(36.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(FieldFill)
                    .clickable(onClick = onDelete),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Filled.Delete,
                contentDescription = stringResource(R.string.delete),
                tint = TextMuted,
                modifier = Modifier.size(18.dp),
            )
        }
    }
}

/**
 * Entry screen for downloads. It supplies the filtered list and the shared tab and item state to
 * DownloadsScreenContent.
 */
@Composable
fun DownloadsScreen(
    navController: NavController,
    viewModel: DownloadsViewModel = hiltViewModel(),
    playerViewModel: GlobalPlayerViewModel = hiltViewModel(),
) {
    // The State object is kept alongside the delegated value so it can be passed on to
    // DownloadsScreenContent.
    val itemsState = viewModel.items.collectAsState()
    val items by itemsState
    val context = LocalContext.current
    // The tab index is an offset into tabs: 0 all, 1 movies, 2 series. It is remembered, so it
    // survives recomposition.
    val selectedTab = remember { mutableStateOf(0) }
    val tabs =
        listOf(
            stringResource(R.string.tab_all),
            stringResource(R.string.movies_title),
            stringResource(R.string.series_title),
        )
    // The filter is recomputed only when the item list or the tab changes. Index 1 keeps Movie
    // entries, index 2 keeps Series entries, and any other index returns the list unchanged.
    val filtered =
        remember(items, selectedTab.value) {
            when (selectedTab.value) {
                1 -> {
                    items.filterIsInstance<DownloadListUi.Movie>()
                }

                2 -> {
                    items.filterIsInstance<DownloadListUi.Series>()
                }

                else -> {
                    items
                }
            }
        }

    PremiumScreen {
        DownloadsScreenContent(
            navController,
            tabs,
            filtered,
            viewModel,
            playerViewModel,
            context,
            itemsState,
            selectedTab,
        )
    }
}

/**
 * Starts playback of a finished download, using the ids extracted by OfflineDownloadIds so the
 * player can link the file to its catalogue item and episode.
 */
internal fun playDownload(
    viewModel: DownloadsViewModel,
    playerViewModel: GlobalPlayerViewModel,
    context: Context,
    download: MyDownload,
) {
    val uri = download.localUri
    val itemId = OfflineDownloadIds.extractLocalItemId(download)
    val episodeStreamId = OfflineDownloadIds.extractEpisodeStreamId(download)
    // Either an unusable local file or a null URI shows a long toast and returns without touching
    // the player.
    if (!viewModel.isLocalPlaybackAvailable(uri) || uri == null) {
        Toast
            .makeText(
                context,
                context.getString(R.string.offline_file_missing),
                Toast.LENGTH_LONG,
            ).show()
        return
    }
    // The series id comes from the download's metadata and is null when that metadata is absent.
    playerViewModel.play(
        uri,
        itemId,
        download.metadata?.seriesId,
        episodeStreamId,
    )
}

/**
 * Draws a series header card that toggles an indented list of its episode downloads. Play and
 * delete actions for each episode are passed up with that episode's MyDownload.
 */
@Composable
fun SeriesGroupRow(
    group: SeriesGroup,
    onPlay: (MyDownload) -> Unit,
    onDelete: (MyDownload) -> Unit,
) {
    // The group starts collapsed. Because the flag is held with remember only, it resets whenever
    // this row leaves composition.
    var expanded by remember { mutableStateOf(false) }
    Column(modifier = Modifier.fillMaxWidth()) {
        val cardShape = RoundedCornerShape(14.dp)
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clip(cardShape)
                    .background(CardFill)
                    .border(0.6.dp, BorderFill, cardShape)
                    .clickable { expanded = !expanded }
                    .padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier
                    .width(100.dp)
                    .height(60.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(FieldFill),
                contentAlignment = Alignment.TopStart,
            ) {
                // Unlike DownloadRow, the poster is requested without a null check on its URL.
                AsyncImage(
                    model = group.posterUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
                TypeBadge(
                    text = stringResource(R.string.hero_badge_series),
                    modifier = Modifier.align(Alignment.TopStart),
                )
            }
            Spacer(Modifier.width(16.dp))
            Column(modifier = Modifier.weight(1f)) {
                // A blank title, not just an empty one, falls back to the unknown-series string.
                Text(
                    text = group.title.takeIf { it.isNotBlank() } ?: stringResource(R.string.unknown_series),
                    color = TextPri,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(4.dp))
                // The count is the size of the group's episode list, for example three entries
                // give 3.
                Text(
                    text = stringResource(R.string.episodes_count, group.episodes.size),
                    color = TextSec,
                    fontSize = 12.sp,
                )
            }
            Icon(
                if (expanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                contentDescription = null,
                tint = TextMuted,
            )
        }
        if (expanded) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(start = 16.dp, top = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Each episode row is drawn with selected = true, so it has no thumbnail or
                // border. Its taps forward the episode's own download to onPlay or onDelete.
                group.episodes.forEach { ep ->
                    DownloadRow(
                        item = ep,
                        onClick = { onPlay(ep.download) },
                        onDelete = { onDelete(ep.download) },
                        selected = true,
                    )
                }
            }
        }
    }
}

/**
 * Small label laid over a poster corner. The first padding, outside the clip, sets the gap from
 * the corner; the second, inside the background, sets the space around the text.
 */
@Composable
private fun TypeBadge(
    text: String,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier =
            modifier
                .padding(4.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(Color.Black.copy(alpha = 0.7f))
                .padding(horizontal = 6.dp, vertical = 2.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text = text,
            color = Color.White,
            fontSize = 8.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
