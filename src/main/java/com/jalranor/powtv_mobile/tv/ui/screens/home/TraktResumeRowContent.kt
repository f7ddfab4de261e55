/*
 * Renders the Trakt continue-watching list as one TvRow inside a lazy list item. When focus enters
 * the row, it calls snapToRow with the section key "trakt_resume" and the shared scope, snapJob,
 * userFocused, lastFocusedSection, sectionKeys, listState and rowTrailingPx. Each entry is wrapped
 * in RowCardWrapper, which gets the item's hero info and onHeroFocus, and the card inside it comes
 * from TvHomeResumeCard.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.ui.viewmodel.HomeViewModel
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/** Trakt "continue watching" row; the first card takes the row's initial focus. */
@Composable
internal fun androidx.compose.foundation.lazy.LazyItemScope.TraktResumeRowContent(
    traktResume: State<List<HomeViewModel.TraktResumeUi>>,
    traktResumeFirstFocus: FocusRequester,
    lastFocusedSection: MutableState<String>,
    sectionKeys: State<List<String>>,
    scope: CoroutineScope,
    listState: LazyListState,
    rowTrailingPx: Int,
    snapJob: AtomicReference<Job?>,
    userFocused: MutableState<Boolean>,
    onHeroFocus: (HeroInfo?, Boolean) -> Unit,
    viewModel: HomeViewModel,
    landscapeCardWidth: Dp,
    onOpenSeries: (Int) -> Unit,
    onOpenMovie: (Int) -> Unit,
    onPlaySeries: (String, Int, String, Int) -> Unit,
    onPlayMovie: (String, Int) -> Unit,
) {
    // Rows are keyed by item.localId. Only the entry whose indexOf in the current list value is 0
    // gets traktResumeFirstFocus, so an empty list registers no requester; every other card gets
    // null. TvHomeResumeCard(...) returns something that the trailing () then calls, and that call
    // is what draws the card.
    TvRow(
        title = stringResource(R.string.trakt_continue),
        items = traktResume.value,
        key = { it.item.localId },
        spacing = 18.dp,
        onFocused = { snapToRow(scope, snapJob, userFocused, lastFocusedSection, sectionKeys, listState, rowTrailingPx, "trakt_resume") },
    ) { ui ->
        RowCardWrapper(
            focusRequester = if (traktResume.value.indexOf(ui) == 0) traktResumeFirstFocus else null,
            heroInfo = ui.item.toHero(),
            onHeroFocus = onHeroFocus,
        ) {
            // The play and open callbacks are passed on unchanged, so TvHomeResumeCard decides
            // which one fires for a card.
            TvHomeResumeCard(
                ui = ui, landscapeCardWidth = landscapeCardWidth, scope = scope,
                viewModel = viewModel, onPlaySeries = onPlaySeries,
                onPlayMovie = onPlayMovie, onOpenSeries = onOpenSeries,
                onOpenMovie = onOpenMovie,
            )()
        }
    }
}
