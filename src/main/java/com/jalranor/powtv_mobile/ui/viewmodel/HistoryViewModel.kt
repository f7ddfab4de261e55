/*
 * Builds the history screen's list from recent playback progress, one playlist item per distinct
 * localId in progress order. The init collector rebuilds _allItems each time recents emits.
 * historyItems combines that list with the selected StreamType filter. Removing or clearing
 * history only calls the playback repository, so the shown list changes only when recents emits
 * again.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.playback.PlaybackRepository
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class HistoryViewModel @Inject constructor(
    private val playbackRepository: PlaybackRepository,
    private val playlistRepository: PlaylistRepository
) : ViewModel() {

    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private val _selectedType = MutableStateFlow<StreamType?>(null) // null means "All"
    val selectedType: StateFlow<StreamType?> = _selectedType.asStateFlow()

    private val _allItems = MutableStateFlow<List<PlaylistItem>>(emptyList())
    /**
     * A null type passes every item. The flow starts as an empty list and keeps its upstream for
     * 5000 ms after the last subscriber leaves.
     */
    val historyItems: StateFlow<List<PlaylistItem>> = combine(_allItems, _selectedType) { items, type ->
        if (type == null) items
        else items.filter { it.streamType == type }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    init {
        viewModelScope.launch {
            playbackRepository.recents.collect { progressList ->
                _loading.value = true
                // Deduplicate progress entries by localId
                val uniqueProgress = progressList.distinctBy { it.localId }
                
                // Fetch all playlist items for these recently played IDs in one call
                val ids = uniqueProgress.map { it.localId }
                // With no ids the lookup is skipped, but the list is still cleared and loading
                // reset.
                if (ids.isEmpty()) {
                    _allItems.value = emptyList()
                    _loading.value = false
                    return@collect
                }

                val items = playlistRepository.getItemsByIds(ids)
                
                // Keep the order of the progress list
                val orderedItems = uniqueProgress.mapNotNull { progress ->
                    items.find { it.localId == progress.localId }
                }
                // distinctBy keeps the first entry per id, and mapNotNull drops ids with no stored
                // item: progress ids 7, 3, 7 become 7, 3, and if item 3 is not found the list is
                // just 7.
                _allItems.value = orderedItems
                _loading.value = false
            }
        }
    }

    fun setFilter(type: StreamType?) {
        _selectedType.value = type
    }

    /**
     * Does not touch _allItems; the row disappears only if recents re-emits without it.
     */
    fun removeFromHistory(localId: Int) {
        viewModelScope.launch {
            playbackRepository.remove(localId)
        }
    }

    fun clearAllHistory() {
        viewModelScope.launch {
            playbackRepository.clear()
        }
    }
}
