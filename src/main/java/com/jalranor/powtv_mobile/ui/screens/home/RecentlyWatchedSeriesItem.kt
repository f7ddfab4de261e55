/*
 * Renders the home screen's recently-watched-series row as one lazy-list item by passing a
 * prebuilt list of continue-watching entries to ContinueWatchingSection. A card click launches a
 * coroutine in the supplied scope that asks HomeViewModel for a resume target. When a target comes
 * back, GlobalPlayerViewModel plays it directly; otherwise the Details screen opens for that
 * entry. Removal is passed through to the view model by list position.
 */
package com.jalranor.powtv_mobile.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavController

import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.viewmodel.ContinueWatchingUi
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.HomeViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RecentlyWatchedSeriesItem(
    private val continueSeries: List<ContinueWatchingUi>,
    private val cardWidth: Dp,
    private val scope: CoroutineScope,
    private val viewModel: HomeViewModel,
    private val playerViewModel: GlobalPlayerViewModel,
    private val navController: NavController
) {
    @Composable
    fun invoke(item: LazyItemScope) {
        with(item) {
            val recentlyWatchedSeriesTitle = stringResource(R.string.recently_watched_series)

            ContinueWatchingSection(
                recentlyWatchedSeriesTitle,
                continueSeries,
                cardWidth,
                "home_continue_watching_series",
                remember(scope, viewModel, playerViewModel, navController) {
                    { cw: ContinueWatchingUi ->
                        onContinueWatchingClick(scope, playerViewModel, viewModel, navController, cw)
                    }
                },
                remember(viewModel) {
                    { index: Int -> onRemoveContinueWatching(viewModel, index) }
                }
            )
        }
    }

    companion object {
        private fun onContinueWatchingClick(
            scope: CoroutineScope,
            playerViewModel: GlobalPlayerViewModel,
            viewModel: HomeViewModel,
            navController: NavController,
            cw: ContinueWatchingUi
        ) {
            // The resume lookup runs in a launched coroutine so the click handler returns at once;
            // if the scope is already cancelled, the body never runs.
            scope.launch {
                val target = viewModel.resolveSeriesResumeTarget(cw)
                if (target != null) {
                    playerViewModel.play(
                        target.url,
                        cw.item.localId,
                        target.seriesId,
                        target.episodeId
                    )
                } else {
                    // A null target falls back to the Details route, using the entry's own stream
                    // type name instead of a fixed "SERIES".
                    navController.navigate(
                        Screen.Details.createRoute(
                            cw.item.localId.toString(),
                            cw.item.streamType.name,
                            "home_continue_watching_series"
                        )
                    )
                }
            }
        }

        /**
         * The index is a position in the row's list, so it only makes sense against the same list
         * the section was given.
         */
        private fun onRemoveContinueWatching(viewModel: HomeViewModel, index: Int) {
            viewModel.removeFromContinueWatching(index)
        }
    }
}
