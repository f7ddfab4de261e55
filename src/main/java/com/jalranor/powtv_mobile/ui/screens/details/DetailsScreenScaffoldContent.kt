/*
 * Renders the body of the details scaffold. While the item is null it shows a centered spinner.
 * Otherwise it picks a backdrop, derives an accent color from it, collects the download list and
 * hands these, together with every constructor value, to renderDetailsContent inside a box padded
 * by the scaffold's inner padding. The class only holds what it was built with, and invoke
 * receives the padding on each composition. The companion helpers match an episode to its
 * download, and start playback from a local file when one can be used or from the stream url
 * otherwise.
 */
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
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.navigation.NavController
import com.jalranor.powtv_mobile.ui.viewmodel.TraktSheetViewModel
import com.jalranor.powtv_mobile.data.download.MyDownload
import com.jalranor.powtv_mobile.data.download.OfflineDownloadIds
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.viewmodel.DetailsViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.EpisodeUi
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.PersonUi
import com.jalranor.powtv_mobile.ui.viewmodel.SimilarUi

/**
 * Holds everything renderDetailsContent needs. pendingEpisodeDownload is a MutableState shared
 * with the caller, so a write to it recomposes readers on either side.
 */
internal class DetailsScreenScaffoldContent(
    private val context: Context,
    private val viewModel: DetailsViewModel,
    private val item: PlaylistItem?,
    private val tmdbBackdropUrl: String?,
    private val tmdbPosterUrl: String?,
    private val navController: NavController,
    private val traktConfigured: Boolean,
    private val openTraktSheet: (TraktSheetViewModel.Target) -> Unit,
    private val tmdbLogoUrl: String?,
    private val tmdbOverview: String?,
    private val isOffline: Boolean,
    private val playerViewModel: GlobalPlayerViewModel,
    private val episodes: List<EpisodeUi>,
    private val haptics: HapticFeedback,
    private val notificationPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val tmdbSimilar: List<SimilarUi>,
    private val crossProfileAlternates: List<DetailsViewModel.CrossProfileAlternate>,
    private val resumeEpisodeId: Int?,
    private val selectedSeason: Int?,
    private val resumeTime: String?,
    private val seasons: List<Int>,
    private val tmdbTrailerKey: String?,
    private val currentDownload: MyDownload?,
    private val progress: Float,
    private val tmdbRating: Double?,
    private val tmdbGenres: List<String>,
    private val episodesWatchedSummary: Pair<Int, Int>,
    private val pendingEpisodeDownload: MutableState<EpisodeUi?>,
    private val tmdbError: String?,
    private val tmdbCast: List<PersonUi>,
    private val alternateSources: List<PlaylistItem>,
) {
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // Read once into a local, so the null check and every later use see the same value.
        val currentItem = item
        if (currentItem != null) {
            // Remembered only on the non-null branch, so the scroll position survives
            // recomposition while an item is shown but is lost if the item becomes null and then
            // returns.
            val scrollState = androidx.compose.foundation.rememberScrollState()

            // Backdrop falls back to the item's backdrop, then the TMDb poster, then the logo.
            val displayBackdrop = tmdbBackdropUrl ?: if (currentItem.backdropUrl != null) {
                currentItem.backdropUrl
            } else {
                tmdbPosterUrl ?: currentItem.logoUrl
            }

            // Accent color taken from the backdrop; reset whenever the item changes.
            var themeColor by remember(currentItem.localId) { mutableStateOf<Color?>(null) }
            // Runs again whenever displayBackdrop changes, cancelling any extraction still
            // running; the extracted color may be null.
            LaunchedEffect(displayBackdrop) {
                themeColor = extractBackdropColor(context, displayBackdrop)
            }
            // Until extraction finishes, or when it yields null, the theme's primary color is
            // used.
            val accentColor = themeColor ?: MaterialTheme.colorScheme.primary

            // Passed on as a State rather than its value, so helpers such as findEpisodeDownload
            // read the list current when they run; the list is empty until the repository flow
            // first emits.
            val downloadsFlow = viewModel.downloadRepository.downloads.collectAsState(initial = emptyList())

            BoxWithConstraints(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
                renderDetailsContent(
                    scrollState,
                    accentColor,
                    currentItem,
                    viewModel,
                    displayBackdrop,
                    navController,
                    traktConfigured,
                    openTraktSheet,
                    tmdbLogoUrl,
                    tmdbOverview,
                    isOffline,
                    downloadsFlow,
                    playerViewModel,
                    episodes,
                    haptics,
                    context,
                    notificationPermissionLauncher,
                    tmdbSimilar,
                    crossProfileAlternates,
                    resumeEpisodeId,
                    selectedSeason,
                    resumeTime,
                    seasons,
                    tmdbTrailerKey,
                    currentDownload,
                    progress,
                    tmdbRating,
                    tmdbGenres,
                    episodesWatchedSummary,
                    pendingEpisodeDownload,
                    tmdbError,
                    tmdbCast,
                    alternateSources,
                )
            }
            // Returning here keeps the loading box below from also being composed.
            return
        }

        // Shown for as long as item is null; the same padding is applied, so the spinner centers
        // within the same area the content would fill.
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

    companion object {
        // First download in the list that belongs to the given episode of the item.
        fun findEpisodeDownload(downloads: State<List<MyDownload>>, item: PlaylistItem, episode: EpisodeUi): MyDownload? {
            // An episode matches on the item's localId and id together with the episode id; an
            // empty list or no match gives null.
            return downloads.value.firstOrNull { OfflineDownloadIds.matchesEpisode(it, item.localId, item.id, episode.id) }
        }

        // Plays the local file of a finished download when it is available, otherwise streams the url.
        // The series id is only passed along when an episode id is given.
        fun playWithOfflineSupport(
            viewModel: DetailsViewModel,
            playerViewModel: GlobalPlayerViewModel,
            item: PlaylistItem,
            url: String,
            download: MyDownload?,
            episodeId: Int? = null,
        ) {
            val isSeries = episodeId != null
            // Only a download in state 8 is considered for local playback; any other state, or no
            // download, streams the url.
            if (download != null && download.state == 8) {
                val localUri = download.localUri
                // Both the repository check and a non-null uri must pass; if either fails, control
                // falls through to streaming the url.
                if (viewModel.downloadRepository.isLocalPlaybackAvailable(localUri) && localUri != null) {
                    playerViewModel.play(localUri, item.localId, if (isSeries) item.id else null, episodeId)
                    return
                }
            }
            playerViewModel.play(url, item.localId, if (isSeries) item.id else null, episodeId)
        }
    }
}
