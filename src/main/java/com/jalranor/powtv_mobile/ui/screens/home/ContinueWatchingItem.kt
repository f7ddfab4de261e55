/*
 * Renders the home screen's continue-watching row as a lazy-list item and routes that row's card
 * actions. Content passes the constructor's list and card width to ContinueWatchingSection under
 * the "home_continue_watching" scope. It sends each card click to handleContinueWatchingClick and
 * each remove action to removeContinueWatchingItem. A series click resolves a resume target in the
 * given coroutine scope, then either starts playback with series and episode ids or falls back to
 * the details route; any other stream type plays straight from the entry's stream URL. The
 * companion functions take every collaborator as a parameter, so they can be called without an
 * instance.
 */
package com.jalranor.powtv_mobile.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavController
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.viewmodel.ContinueWatchingUi
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.HomeViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ContinueWatchingItem(
    private val continueMovies: List<ContinueWatchingUi>,
    private val cardWidth: Dp,
    private val scope: CoroutineScope,
    private val viewModel: HomeViewModel,
    private val playerViewModel: GlobalPlayerViewModel,
    private val navController: NavController
) {
    @Composable
    fun LazyItemScope.Content() {
        val title = stringResource(R.string.recently_watched_movies)
        
        ContinueWatchingSection(
            title = title,
            items = continueMovies,
            cardWidth = cardWidth,
            screenScope = "home_continue_watching",
            onItemClick = { cw -> handleContinueWatchingClick(scope, playerViewModel, viewModel, navController, cw) },
            onRemove = { localId -> removeContinueWatchingItem(viewModel, localId) }
        )
    }

    companion object {
        fun handleContinueWatchingClick(
            scope: CoroutineScope,
            playerViewModel: GlobalPlayerViewModel,
            viewModel: HomeViewModel,
            navController: NavController,
            cw: ContinueWatchingUi
        ) {
            // Only SERIES entries need a lookup to decide which episode to resume; every other
            // stream type takes the else branch and uses the entry's stored stream URL.
            if (cw.item.streamType == StreamType.SERIES) {
                scope.launch {
                    // resolveSeriesResumeTarget is suspending, which is why this branch runs
                    // inside scope.launch; the click handler returns before playback or navigation
                    // actually happens.
                    val target = viewModel.resolveSeriesResumeTarget(cw)
                    if (target != null) {
                        // The URL and the series and episode ids come from the resolved target,
                        // but the item id is still the continue-watching entry's own localId.
                        playerViewModel.play(target.url, cw.item.localId, target.seriesId, target.episodeId)
                    } else {
                        // Fallback to detail if no resume target was resolved
                        navController.navigate(
                            Screen.Details.createRoute(
                                cw.item.localId.toString(), 
                                StreamType.SERIES.name, 
                                "home_continue_watching"
                            )
                        )
                    }
                }
            } else {
                // Non-series: play directly
                playerViewModel.play(cw.item.streamUrl, cw.item.localId)
            }
        }

        /**
         * Removal is by the entry's localId, as the card's remove action hands it.
         */
        fun removeContinueWatchingItem(viewModel: HomeViewModel, localId: Int) {
            viewModel.removeFromContinueWatching(localId)
        }
    }
}
