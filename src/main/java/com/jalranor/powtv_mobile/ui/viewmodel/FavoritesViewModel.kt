/*
 * Keeps the user's favorites from the repository in memory and exposes them filtered by an
 * optional stream type. The init collector copies each emitted list into _allFavorites, and
 * favoritesItems recombines it with _selectedType whenever either changes. Removals go back
 * through repository.setFavorite, so the shown list changes only when getFavorites emits again.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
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
class FavoritesViewModel @Inject constructor(
    private val repository: PlaylistRepository,
) : ViewModel() {

    /**
     * Starts true so the UI shows loading until the first favorites list arrives.
     */
    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private val _selectedType = MutableStateFlow<StreamType?>(null)
    val selectedType: StateFlow<StreamType?> = _selectedType.asStateFlow()

    // Contenu brut des favoris, alimenté par repository.getFavorites()
    private val _allFavorites = MutableStateFlow<List<PlaylistItem>>(emptyList())

    // Flux filtré par type sélectionné
    val favoritesItems: StateFlow<List<PlaylistItem>> =
        combine(_allFavorites, _selectedType) { all, type ->
            if (type == null) all else all.filter { it.streamType == type }
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    init {
        viewModelScope.launch {
            repository.getFavorites().collect { list ->
                _loading.value = true
                _allFavorites.value = list
                _loading.value = false
            }
        }
    }

    /**
     * Null means no filter, so favorites of every type are shown.
     */
    fun setFilter(type: StreamType?) { _selectedType.value = type }

    fun removeFavorite(localId: Int) {
        viewModelScope.launch { repository.setFavorite(localId, false) }
    }

    fun clearAllFavorites() {
        viewModelScope.launch {
            // Walks the list held when the coroutine starts and clears each favorite one call
            // after another.
            _allFavorites.value.forEach { repository.setFavorite(it.localId, false) }
        }
    }
}
