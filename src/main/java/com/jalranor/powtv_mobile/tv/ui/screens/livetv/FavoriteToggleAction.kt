/*
 * Click handler that flips one channel's favorite status, first in local state so the icon changes
 * at once, then through onToggleFavorite. Inside a favorites list it then moves focus after a
 * short delay.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Action de bascule favori
internal class FavoriteToggleAction(
    private val onToggleFavorite: (PlaylistItem) -> Unit,
    private val channel: PlaylistItem,
    private val title: String,
    private val libelleFavoris: String,
    private val scope: CoroutineScope,
    private val localIsFavorite: MutableState<Boolean>,
    private val channels: List<PlaylistItem>,
    private val categoriesFocusRequester: FocusRequester,
    private val focusRequester: FocusRequester
) : () -> Unit {
    override fun invoke() {

                // Mettre à jour l'état local immédiatement
                localIsFavorite.value = !localIsFavorite.value
                // Runs after the local flip, so the UI already shows the new value even before the
                // callback has had any effect.
                onToggleFavorite(channel)

                // Dans la catégorie Favoris, replacer le focus après un court délai
                if (title == libelleFavoris || title.contains("Favoris", ignoreCase = true) || title.contains("Favorites", ignoreCase = true)) {
                    scope.launch {
                        // Suspends for 100 ms on the supplied scope, so the focus request happens
                        // after this handler has returned.
                        delay(100)
                        // Counts the list captured when this action was built, not one refreshed
                        // after the toggle; with 0 or 1 entries focus goes to the categories,
                        // otherwise to this row's requester.
                        if (channels.size <= 1) {
                            try {
                                // requestFocus can throw when the requester is not attached; any
                                // Throwable is swallowed so a focus failure never interrupts the
                                // toggle.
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
