package com.jalranor.powtv_mobile.tv.ui.screens.search

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.ui.viewmodel.SearchViewModel

/**
 * Content of one filter button in the filter row.
 */
internal class FilterButtonContent(
    private val items: List<Pair<StreamType?, String>>,
    private val filters: List<Pair<StreamType?, String>>,
    private val filterFirstFocusRequester: FocusRequester,
    private val searchResults: List<PlaylistItem>,
    private val viewModel: SearchViewModel,
    private val selectedFilter: State<StreamType?>,
    private val searchFocusRequester: FocusRequester,
    private val resultsFirstFocusRequester: FocusRequester,
) {
    /**
     * Invokes the composable content.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws IndexOutOfBoundsException when index lies outside items.
        val (type, label) = items[index]
        // The "All" button carries the null type, so it is highlighted while no filter is chosen.
        val isSelected = selectedFilter.value == type

        // Focus state is kept per button across recompositions and starts as false; the
        // onFocusChanged handler below updates it.
        val isFocused = remember { mutableStateOf(false) }

        // Only the first filter gets the shared focus requester. filters.first() throws
        // NoSuchElementException when filters is empty.
        val modifier = Modifier.then(
            if (type == filters.first().first) {
                Modifier.focusRequester(filterFirstFocusRequester)
            } else {
                Modifier
            },
        )
        // Created once, since it captures only the remembered isFocused state, which stays the
        // same object.
        val onFocus = remember { FocusChangedHandler(isFocused) }
        // Rebuilt only when scope changed or a different searchResults instance is passed;
        // otherwise the stored handler keeps the focus requesters captured when it was made.
        val onKey = remember(scope, searchResults) {
            SearchKeyHandler(scope, searchResults, searchFocusRequester, resultsFirstFocusRequester)
        }
        // Rebuilt when a different viewModel instance or a different type is passed.
        val onClick = remember(viewModel, type) { FilterSelectAction(viewModel, type) }

        // Preview handling runs before the button's own key handling, so this handler can consume
        // a key first.
        Button(
            onClick = onClick,
            modifier = modifier.onFocusChanged(onFocus).onPreviewKeyEvent(onKey),
            // 50 is a percentage of the smaller side, which gives fully rounded ends.
            shape = ButtonDefaults.shape(shape = RoundedCornerShape(50)),
            // Selected buttons get an AccentRed background with TextPri content, the others BgCard
            // with TextSec.
            colors = ButtonDefaults.colors(
                containerColor = if (isSelected) AccentRed else BgCard,
                contentColor = if (isSelected) TextPri else TextSec,
                focusedContainerColor = TextPri,
                focusedContentColor = BgBase,
            ),
            // 24 dp horizontal and 10 dp vertical.
            contentPadding = PaddingValues(24.dp, 10.dp),
        ) {
            TvSearchFilterButtonContent(isSelected, label, isFocused)(this)
        }
    }
}
