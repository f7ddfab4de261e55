/*
 * Rebuilds the live category list on every change to the hidden and ordered category settings. Raw
 * categories for the profile are loaded, filtered and ordered on Dispatchers.Default, then
 * prefixed with the special categories; the selection is corrected and channel loading restarted
 * from a cleared cache.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import android.util.Log
import com.jalranor.powtv_mobile.util.isRecoverableFlowFailure
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

internal class LiveTvHiddenCategoriesCollector(
  private val viewModel: LiveTvViewModel,
  private val profileId: String,
) : FlowCollector<Triple<Set<String>, List<String>, Set<String>>> {
  override suspend fun emit(value: Triple<Set<String>, List<String>, Set<String>>) {
    // The third set of the triple is not read here.
    val (hiddenSet, orderedNames) = value
    try {
      viewModel._hiddenCategories.value = hiddenSet

      val allCategories =
          withContext(Dispatchers.Default) { viewModel.loadRawCategories(profileId) }
      val availableCategories =
          withContext(Dispatchers.Default) { viewModel.visibleCategories(allCategories, hiddenSet) }
      val orderSet = orderedNames.toSet()
      val orderedAvailable =
          withContext(Dispatchers.Default) {
            orderCategories(orderedNames, availableCategories, orderSet)
          }
      val newCategories = viewModel.getSpecialCats() + orderedAvailable
      viewModel._categories.value = newCategories

      // Si la catégorie actuellement sélectionnée vient d'être masquée, retombe sur "Tout"
      val currentCategory = viewModel._selectedCategory.value
      val safeCategory =
          when {
            // Special categories are kept even if their name appears in the hidden set.
            currentCategory == viewModel.strAll -> currentCategory
            currentCategory in viewModel.getSpecialCats() -> currentCategory
            currentCategory in hiddenSet -> viewModel.strAll
            else -> currentCategory
          }
      viewModel._selectedCategory.value = safeCategory

      // Cancelling the warm-up and clearing the cache before the restart keeps channels cached
      // under the old hidden set from being reused.
      viewModel.warmUpJob?.cancel()
      viewModel.channelCache.clear()
      viewModel.restartChannelLoad(safeCategory)
      viewModel.warmUpAllLiveCategories(viewModel._categories.value)
    } catch (t: Throwable) {
      // Non-recoverable failures are rethrown and end collection; recoverable ones are only
      // logged.
      if (!t.isRecoverableFlowFailure()) {
        throw t
      }
      Log.w("LiveTvVM", "observeHiddenCategories — erreur avalée: ${t.message}")
    }
  }
}
