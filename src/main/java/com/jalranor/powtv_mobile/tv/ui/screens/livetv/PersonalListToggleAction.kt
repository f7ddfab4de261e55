/*
 * Click handler that flips one channel's personal-list membership locally, then reports it through
 * onTogglePersonalList. Only a removal made inside the personal list category moves focus
 * afterwards, after a short delay.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Action de bascule de liste personnelle
internal class PersonalListToggleAction(
    private val onTogglePersonalList: (PlaylistItem) -> Unit,
    private val channel: PlaylistItem,
    private val title: String,
    private val scope: CoroutineScope,
    private val localIsPersonalList: MutableState<Boolean>,
    private val channels: List<PlaylistItem>,
    private val categoriesFocusRequester: FocusRequester,
    private val focusRequester: FocusRequester
) : () -> Unit {
    override fun invoke() {
        // Reads the value before the flip, so the focus step can react to removals only.
        val wasPersonalList = localIsPersonalList.value
        localIsPersonalList.value = !localIsPersonalList.value
        onTogglePersonalList(channel)
        // Retrait depuis la catégorie Liste Personnel : replacer le focus après un court délai
        if (wasPersonalList && title.contains("Liste Personnel", ignoreCase = true)) {
            scope.launch {
                delay(100)
                // Uses the list captured at construction: 0 or 1 entries send focus to the
                // categories, more go to this row's requester; errors from requestFocus are
                // swallowed.
                if (channels.size <= 1) {
                    try {
                        categoriesFocusRequester.requestFocus()
                    } catch (e: Throwable) {
                    }
                } else {
                    try {
                        focusRequester.requestFocus()
                    } catch (e: Throwable) {
                    }
                }
            }
        }
    }
}
