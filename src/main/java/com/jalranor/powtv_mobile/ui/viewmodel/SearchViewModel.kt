/*
 * Searches the playlist repository as the user types, and exposes the query, the chosen
 * stream-type filter and the results as state flows for the UI. Query edits pass through a 300 ms
 * debounce before a search starts. A filter change searches at once with the current query. Each
 * search cancels the one before it, and its results drop items whose trimmed group title is in the
 * active profile's hidden or locked categories.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository
import com.jalranor.powtv_mobile.data.session.SessionRepository
import com.jalranor.powtv_mobile.data.settings.SettingsRepository

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@OptIn(
    FlowPreview::class,
    ExperimentalCoroutinesApi::class,
)
@HiltViewModel
class SearchViewModel @Inject constructor(
    private val repository: PlaylistRepository,
    private val settingsRepository: SettingsRepository,
    private val sessionRepository: SessionRepository,
) : ViewModel() {

    /**
     * Each performSearch call cancels and replaces this job, so an older search is stopped before
     * a newer one starts.
     */
    private var searchJob: Job? = null

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _searchResults = MutableStateFlow<List<PlaylistItem>>(emptyList())
    val searchResults: StateFlow<List<PlaylistItem>> = _searchResults.asStateFlow()

    /**
     * Null means no stream-type filter and is passed as-is to repository.search.
     */
    private val _selectedFilter = MutableStateFlow<StreamType?>(null)
    val selectedFilter: StateFlow<StreamType?> = _selectedFilter.asStateFlow()

    /**
     * Hidden and locked categories of all three stream types, merged into one set for the active
     * profile. Comparing profiles by id alone keeps repeat emissions of the same profile from
     * restarting the six settings flows. Nothing collects it (a search reads its value), so it runs
     * eagerly: started only by a subscriber, it would stay empty and hide nothing.
     */
    private val allHiddenCategories: StateFlow<Set<String>> =
        sessionRepository.activeProfile
            .distinctUntilChanged { old, new -> old?.id == new?.id }
            .flatMapLatest { profile ->
                val pid = profile?.id
                // combine emits only after all six flows have emitted once, so the value stays the
                // empty set until then.
                combine(
                    settingsRepository.hiddenCategories(StreamType.LIVE, pid),
                    settingsRepository.hiddenCategories(StreamType.MOVIE, pid),
                    settingsRepository.hiddenCategories(StreamType.SERIES, pid),
                    settingsRepository.lockedCategories(StreamType.LIVE, pid),
                    settingsRepository.lockedCategories(StreamType.MOVIE, pid),
                    settingsRepository.lockedCategories(StreamType.SERIES, pid),
                ) { arr -> arr.flatMap { it }.toSet() }
            }
            .distinctUntilChanged()
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())

    /**
     * For example, typing "a", "ab" and "abc" less than 300 ms apart runs one search, for "abc".
     * distinctUntilChanged skips the search when the settled text equals the last one searched.
     * The initial "" also settles and clears the results.
     */
    init {
        // Debounced search on query changes.
        _searchQuery
            .debounce(300)
            .distinctUntilChanged()
            .onEach { query ->
                performSearch(query, _selectedFilter.value)
            }
            .launchIn(viewModelScope)
    }

    fun onSearchQueryChanged(query: String) {
        _searchQuery.value = query
    }

    fun onFilterSelected(filter: StreamType?) {
        _selectedFilter.value = filter
        // This bypasses the debounce, so it can search a query that is still waiting out its 300
        // ms.
        performSearch(_searchQuery.value, filter) // Search immediately on filter change
    }

    private fun performSearch(query: String, filter: StreamType?) {
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            // An empty or whitespace-only query clears the results without calling the repository.
            if (query.isBlank()) {
                _searchResults.value = emptyList()
            } else {
                val results = repository.search(query, filter)
                // This is read once per search, so a later change to the hidden categories only
                // applies at the next search.
                val hidden = allHiddenCategories.value
                _searchResults.value = if (hidden.isEmpty()) {
                    results
                } else {
                    results.filter { item ->
                        val group = item.groupTitle?.trim()
                        // Items with a null or blank group title are always kept. The title is
                        // trimmed before the lookup, so " News " matches a "News" entry.
                        group.isNullOrBlank() || group !in hidden
                    }
                }
            }
        }
    }
}
