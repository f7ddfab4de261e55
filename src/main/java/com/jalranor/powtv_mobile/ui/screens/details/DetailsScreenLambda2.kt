package com.jalranor.powtv_mobile.ui.screens.details

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.navigation.NavController
import com.jalranor.powtv_mobile.ui.viewmodel.TraktSheetViewModel
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import com.jalranor.powtv_mobile.data.download.MyDownload
import com.jalranor.powtv_mobile.data.download.OfflineDownloadIds
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.viewmodel.DetailsViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.EpisodeUi
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.PersonUi
import com.jalranor.powtv_mobile.ui.viewmodel.SimilarUi

/**
 * Body of the details screen scaffold. Each State is read during composition, so any change to one
 * of them recomposes this body.
 */
@Composable
internal fun DetailsContent(
    padding: PaddingValues,
    context: Context,
    model: DetailsViewModel,
    item: PlaylistItem?,
    tmdbBackdropUrl: String?,
    tmdbPosterUrl: String?,
    navController: NavController,
    isTraktConfigured: Boolean,
    traktSheetState: (TraktSheetViewModel.Target) -> Unit,
    tmdbLogoUrl: String?,
    tmdbOverview: String?,
    isOffline: Boolean,
    playerViewModel: GlobalPlayerViewModel,
    episodes: List<EpisodeUi>,
    feedback: HapticFeedback,
    notificationPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    tmdbSimilar: List<SimilarUi>,
    crossProfileAlternates: List<DetailsViewModel.CrossProfileAlternate>,
    resumeEpisodeId: Int?,
    selectedSeason: Int?,
    resumeTime: String?,
    seasons: List<Int>,
    tmdbTrailerKey: String?,
    currentDownload: MyDownload?,
    progress: Float,
    tmdbRating: Double?,
    tmdbGenres: List<String>,
    episodesWatchedSummary: Pair<Int, Int>,
    pendingDownloadEpisode: MutableState<EpisodeUi?>,
    tmdbError: String?,
    tmdbCast: List<PersonUi>,
    alternateSources: List<PlaylistItem>,
) {
    val viewModel = model
    val innerPadding = padding
    // Everything below needs a loaded item. While item is null, only the centered spinner
    // further down is shown.
    val currentItem = item
    if (currentItem != null) {
        // The scroll position survives recomposition and is not keyed to the item, unlike
        // themeColor.
        val scrollState = androidx.compose.foundation.rememberScrollState()

        // Backdrop falls back to the item's backdrop, then the TMDb poster, then the logo.
        val displayBackdrop = tmdbBackdropUrl ?: if (currentItem.backdropUrl != null) {
            currentItem.backdropUrl
        } else {
            // With no TMDb backdrop, item backdrop, poster or logo, displayBackdrop is null
            // and is passed on as is.
            tmdbPosterUrl ?: currentItem.logoUrl
        }

        // Accent color taken from the backdrop; reset whenever the item changes.
        var themeColor by remember(currentItem.localId) { mutableStateOf<Color?>(null) }
        // Keyed on the url, so a new backdrop cancels any running extraction and starts a new
        // one. Until it finishes, accentColor uses the theme primary.
        LaunchedEffect(displayBackdrop) {
            themeColor = extractBackdropColor(context, displayBackdrop)
        }
        val accentColor = themeColor ?: MaterialTheme.colorScheme.primary

        // The initial empty list means episode download lookups find nothing until the
        // repository emits its first list.
        val downloadsFlow = viewModel.downloadRepository.downloads.collectAsState(initial = emptyList())

        BoxWithConstraints(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            renderDetailsContent(
                scrollState = scrollState,
                accentColor = accentColor,
                item = currentItem,
                viewModel = viewModel,
                displayBackdrop = displayBackdrop,
                navController = navController,
                traktConfigured = isTraktConfigured,
                openTraktSheet = traktSheetState,
                tmdbLogoUrl = tmdbLogoUrl,
                tmdbOverview = tmdbOverview,
                isOffline = isOffline,
                downloads = downloadsFlow.value,
                playerViewModel = playerViewModel,
                episodes = episodes,
                haptics = feedback,
                context = context,
                notificationPermissionLauncher = notificationPermissionLauncher,
                tmdbSimilar = tmdbSimilar,
                crossProfileAlternates = crossProfileAlternates,
                resumeEpisodeId = resumeEpisodeId,
                selectedSeason = selectedSeason,
                resumeTime = resumeTime,
                seasons = seasons,
                tmdbTrailerKey = tmdbTrailerKey,
                currentDownload = currentDownload,
                progress = progress,
                tmdbRating = tmdbRating,
                tmdbGenres = tmdbGenres,
                episodesWatchedSummary = episodesWatchedSummary,
                pendingEpisodeDownload = pendingDownloadEpisode,
                tmdbError = tmdbError,
                tmdbCast = tmdbCast,
                alternateSources = alternateSources,
            )
        }
        // Returning here keeps the loading spinner from also being drawn under the content.
        return
    }

    Box(
        modifier =
            Modifier
                .fillMaxSize()
                .padding(innerPadding),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator(
            color = MaterialTheme.colorScheme.primary,
        )
    }
}

// First download in the list that belongs to the given episode of the item.
internal fun findEpisodeDownload(downloads: List<MyDownload>, item: PlaylistItem, episode: EpisodeUi): MyDownload? {
    // If several downloads match, the earliest in the list wins. If none match, the result
    // is null.
    return downloads.firstOrNull { OfflineDownloadIds.matchesEpisode(it, item.localId, item.id, episode.id) }
}

// Plays the local file of a finished download when it is available, otherwise streams the url.
// The series id is only passed along when an episode id is given.
internal fun playWithOfflineSupport(
    viewModel: DetailsViewModel,
    playerViewModel: GlobalPlayerViewModel,
    item: PlaylistItem,
    url: String,
    download: MyDownload?,
    episodeId: Int? = null,
) {
    // Series-ness comes only from episodeId being non-null, never from the item itself.
    val isSeries = episodeId != null
    // Local playback is tried only for state 8, the same state the download button marks
    // with its check icon.
    if (download != null && download.state == 8) {
        val localUri = download.localUri
        // If the repository reports the file unavailable or localUri is null, control
        // falls through to streaming the url, so playback does not fail.
        if (viewModel.downloadRepository.isLocalPlaybackAvailable(localUri) && localUri != null) {
            // Argument order is item localId, series id, then episode id. It matches the
            // streaming call below, so both paths start the same title.
            playerViewModel.play(localUri, item.localId, if (isSeries) item.id else null, episodeId)
            return
        }
    }
    playerViewModel.play(url, item.localId, if (isSeries) item.id else null, episodeId)
}
