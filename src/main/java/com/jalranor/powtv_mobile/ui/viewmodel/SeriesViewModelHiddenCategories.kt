/*
 * Keeps the series category list current for one profile by combining profile and global hidden
 * categories, pinned categories and a refresh counter. Each combined emission rebuilds the list
 * and rechecks whether any series exist. The returned job lets the caller cancel the observation.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import androidx.lifecycle.viewModelScope

import com.jalranor.powtv_mobile.data.model.StreamType

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.scan

internal fun SeriesViewModel.observeHiddenCategories(profileId: String?): Job = viewModelScope.launch {
        // Hidden names from both scopes are merged into one set. The refresh count only forces a
        // rerun. The result is "All", then pins, then the rest deduplicated and sorted
        // case-insensitively, so "news" and "Action" become Action, news.
        combine(
            prefsRepository.hiddenCategoriesFlow(profileId, StreamType.SERIES).map { it.toSet() },
            prefsRepository.hiddenCategoriesFlow(null, StreamType.SERIES).map { it.toSet() },
            repository.getPinnedCategories(),
            // Counts refresh signals, with one extra emitted on start for the initial load
            repository.refreshEvents.onStart { emit(Unit) }.scan(0) { count, _ -> count + 1 }
        ) { profileHidden, globalHidden, pinned, refreshCount ->
            Triple(profileHidden + globalHidden, pinned, refreshCount)
        }.collect { (hidden, pinned, _) ->
            _categories.value = listOf("All") + pinned +
                loadAllCategories(StreamType.SERIES).map { it.normalize() }
                    .distinct()
                    .filter { it !in pinned && it !in hidden }
                    .sortedWith(String.CASE_INSENSITIVE_ORDER)
            // Fetching one item is enough to tell empty from non-empty.
            val hasItems = withContext(Dispatchers.IO) {
                repository.getItemsLimited(StreamType.SERIES, "All", 1).isNotEmpty()
            }
            _empty.value = !hasItems
            // An empty result leaves loading unchanged.
            if (hasItems) _loading.value = false
        }
    }
