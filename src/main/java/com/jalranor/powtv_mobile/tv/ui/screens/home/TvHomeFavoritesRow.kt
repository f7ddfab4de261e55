/*
 * Renders the favorites list as a TvRow inside one lazy list item, with one poster card per
 * favorite keyed by its localId. The class holds shared home-screen state handed in by its
 * creator. When the row gains focus, it passes that state to snapToRow under the "favorites" key.
 * When a card gains focus, the card reports its hero info through onHeroFocus. Only the first card
 * is given favoritesFirstFocus, so other code can move focus into this row.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.tv.R

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/** My List / Favorites row. */
internal class TvHomeFavoritesRow(
    private val lastFocusedSection: MutableState<String>,
    private val sectionKeys: State<List<String>>,
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val rowTrailingPx: Int,
    private val snapJob: AtomicReference<Job?>,
    private val favorites: State<List<PlaylistItem>>,
    private val userFocused: MutableState<Boolean>,
    private val favoritesFirstFocus: FocusRequester,
    private val onHeroFocus: (HeroInfo?, Boolean) -> Unit,
    private val onOpenSeries: (Int) -> Unit,
    private val onOpenMovie: (Int) -> Unit,
) {

    /**
     * Runs inside the caller's LazyItemScope so the whole row is emitted as a single item of the
     * home list.
     */
    @Composable operator fun invoke(itemScope: LazyItemScope) = with(itemScope) {
        val myListTitle = stringResource(R.string.my_list)
        TvRow(
            title = myListTitle,
            items = favorites.value,
            key = { it.localId },
            onFocused = remember(lastFocusedSection, sectionKeys, scope, listState, rowTrailingPx, snapJob) {
                { snapToRow(scope, snapJob, userFocused, lastFocusedSection, sectionKeys, listState, rowTrailingPx, "favorites") }
            },
        ) { item ->
            val isFirst = favorites.value.indexOf(item) == 0
            // isFirst is true for the item at index 0 of the current favorites list. Only that
            // card carries the shared FocusRequester; every other card gets null.
            RowCardWrapper(
                focusRequester = if (isFirst) favoritesFirstFocus else null,
                heroInfo = item.toHero(),
                onHeroFocus = onHeroFocus,
            ) {
                PlaylistPosterCard(item, onOpenSeries, onOpenMovie)
            }
        }
    }
}
