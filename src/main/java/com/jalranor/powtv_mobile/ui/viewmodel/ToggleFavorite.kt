/*
 * Flips the loaded item's favorite flag in storage, then publishes the updated copy; with no item
 * loaded it does nothing.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

class ToggleFavorite(
    private val model: DetailsViewModel,
) {
    suspend operator fun invoke() {
        val current = model._item.value ?: return
        model.repository.setFavorite(current.localId, !current.isFavorite)
        model._item.value = current.copy(isFavorite = !current.isFavorite)
    }
}
