/*
 * Renders the entry row that switches the subtitle list into online search. Its click is an
 * OnlineModeAction built from the three state holders. enableOnlineMode clears earlier results and
 * error before it turns online mode on.
 */
package com.jalranor.powtv_mobile.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.jalranor.powtv_mobile.data.subtitle.SubtitleOption

/** Item de entrada na busca online — limpa resultados e erro e ativa o modo online. */
internal class OnlineEntryItem(
    private val onlineResults: MutableState<List<SubtitleOption>?>,
    private val onlineError: MutableState<String?>,
    private val onlineMode: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(item: LazyItemScope) {
        // remember has no keys, so the state holders from the first composition stay bound even if
        // this item is later built with others.
        val handler = remember {
            OnlineModeAction(onlineResults, onlineError, onlineMode)
        }
        OnlineEntryRow(handler)
    }

    companion object {
        fun enableOnlineMode(
            onlineResults: MutableState<List<SubtitleOption>?>,
            onlineError: MutableState<String?>,
            onlineMode: MutableState<Boolean>,
        ) {
            // Results and error are cleared before the mode flag is set, so online mode never
            // starts with output left from an earlier search.
            onlineResults.value = null
            onlineError.value = null
            onlineMode.value = true
        }
    }
}
