package com.jalranor.powtv_mobile.ui.screens.settings

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository
import com.jalranor.powtv_mobile.data.settings.SettingsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * Backs the "hide categories" screen for one content type: lists every category and its hidden
 * state, persisting toggles scoped to the given profile.
 */
@HiltViewModel
class CategoryVisibilityViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    internal val playlistRepository: PlaylistRepository,
    private val settingsRepository: SettingsRepository,
) : ViewModel() {

    private val typeName = savedStateHandle.get<String>("type").orEmpty()
    /**
     * This may be null. It is passed unchanged to every repository call.
     */
    internal val profileId = savedStateHandle.get<String>("profileId")
    /**
     * A missing or blank "type" falls back to MOVIE. Any other string that is not a StreamType
     * name makes valueOf throw, so construction fails.
     */
    internal val type = StreamType.valueOf(typeName.ifBlank { StreamType.MOVIE.name })

    private val _title = MutableStateFlow("categories")
    val title: StateFlow<String> = _title.asStateFlow()

    private val _items = MutableStateFlow<List<CategoryVisibilityUi>>(emptyList())
    val items: StateFlow<List<CategoryVisibilityUi>> = _items.asStateFlow()

    init {
        // This replaces the placeholder inside the constructor, so collectors see only the
        // type-specific key.
        _title.value = when (type) {
            StreamType.LIVE -> "categories_live"
            StreamType.MOVIE -> "categories_movies"
            StreamType.SERIES -> "categories_series"
        }
        observe()
    }

    private fun observe() {
        viewModelScope.launch {
            // This emits only after both flows have emitted once. It then re-runs on every change
            // to either flow and re-reads the categories each time.
            combine(
                settingsRepository.hiddenCategories(type, profileId),
                settingsRepository.categoryOrder(type, profileId)
            ) { hidden, order ->
                // Apply the saved manual order when present; categories not yet ordered
                // follow in the repository's order.
                val categories = playlistRepository.getCategories(type, profileId)
                    .filter { it != "All" }
                // Saved names that no longer exist are dropped. For example, order [B, X, A] with
                // categories [A, B, C] gives [B, A] + [C].
                val ordered = order.filter { it in categories }
                val rest = categories.filterNot { it in order.toSet() }
                (ordered + rest)
                    .map { CategoryVisibilityUi(it, it in hidden) }
            }
                .collect { _items.value = it }
        }
    }

    /** Bulk set hidden/visible for the given categories in one write (hide/show all). */
    fun setAllHidden(categories: List<String>, hidden: Boolean) {
        // Items are not updated locally. The change shows up once the observed settings flows
        // emit.
        viewModelScope.launch {
            settingsRepository.setCategoriesHidden(type, profileId, categories, hidden)
        }
    }

    /** Hide or show a single category. */
    fun setHidden(category: String, hidden: Boolean) {
        viewModelScope.launch {
            settingsRepository.setCategoryHidden(type, profileId, category, hidden)
        }
    }

    /** Persist a manual category order. */
    fun setOrder(order: List<String>) {
        viewModelScope.launch {
            settingsRepository.setCategoryOrder(type, profileId, order)
        }
    }
}
