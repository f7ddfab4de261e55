/*
 * Shows a paginated grid of playlist items for one stream type and category, both read from the
 * navigation saved state. On creation it follows the active profile's hidden categories, and each
 * new set resets the list and loads the first page. loadMore fetches 60 items per page, drops
 * items whose group is hidden, then merges, de-duplicates and re-sorts them. loadGeneration marks
 * each reset, so a fetch started before a reset or sort change discards its result. setSortOrder
 * does the same reset and reloads from page zero.
 */
package com.jalranor.powtv_mobile.ui.screens.category

import android.util.Base64
import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository
import com.jalranor.powtv_mobile.data.session.SessionRepository
import com.jalranor.powtv_mobile.data.settings.SettingsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch

/**
 * Détail d'une sous-catégorie. `category` est encodé en Base64URL.
 */
@HiltViewModel
class CategoryGridViewModel @Inject constructor(
  savedStateHandle: SavedStateHandle,
  private val playlistRepository: PlaylistRepository,
  private val settingsRepository: SettingsRepository,
  private val sessionRepository: SessionRepository,
) : ViewModel() {

  private val typeName: String = savedStateHandle.get<String>("type").orEmpty()
  private val categoryRaw: String = savedStateHandle.get<String>("category").orEmpty()

  /**
   * An unknown or missing type name falls back to MOVIE.
   */
  private val type: StreamType =
    runCatching { StreamType.valueOf(typeName) }.getOrDefault(StreamType.MOVIE)

  /**
   * A blank argument means "All"; if decoding throws, the raw argument is used as the category
   * name unchanged.
   */
  private val category: String = try {
    if (categoryRaw.isBlank()) "All"
    else String(Base64.decode(categoryRaw, Base64.URL_SAFE))
  } catch (e: Exception) {
    if (categoryRaw.isBlank()) "All" else categoryRaw
  }

  /**
   * Only the "All" category gets a type-specific label; any other category shows its decoded name
   * as the title.
   */
  private val _title =
    MutableStateFlow(
      if (category == "All") {
        when (type) {
          StreamType.MOVIE -> "Tous les films"
          StreamType.SERIES -> "Toutes les séries"
          StreamType.LIVE -> "Tout le Live"
        }
      } else {
        category
      }
    )
  val title: StateFlow<String> = _title.asStateFlow()

  private val _loading = MutableStateFlow(false)
  val loading: StateFlow<Boolean> = _loading.asStateFlow()

  private val _error = MutableStateFlow<String?>(null)
  val error: StateFlow<String?> = _error.asStateFlow()

  private val _items = MutableStateFlow<List<PlaylistItem>>(emptyList())
  val items: StateFlow<List<PlaylistItem>> = _items.asStateFlow()

  private val _isPaginating = MutableStateFlow(false)
  val isPaginating: StateFlow<Boolean> = _isPaginating.asStateFlow()
  private val PAGE_SIZE = 60

  private val _sortOrder = MutableStateFlow("Date d'ajout")
  val sortOrder: StateFlow<String> = _sortOrder.asStateFlow()

  private var currentPage = 0
  private var isLastPage = false
  private var currentHiddenCategories = emptySet<String>()
  /**
   * Incremented on every reset; each loadMore captures it and acts on its result only while the
   * values still match.
   */
  private var loadGeneration = 0

  init {
    observe()
  }

  private fun observe(isSortChange: Boolean = false) {
    // Skips a second subscription while a load is running, unless the call comes from a sort
    // change.
    if (!isSortChange && _loading.value) return
    viewModelScope.launch {
      // Recharge à chaque changement des catégories masquées du profil actif.
      sessionRepository.activeProfile
        .flatMapLatest { profile ->
          settingsRepository.hiddenCategories(type, profileId = profile?.id).distinctUntilChanged()
        }
        .collect { hidden ->
          currentHiddenCategories = hidden
          
          // Each change restarts from the first page; a fetch still running is ignored.
          loadGeneration++
          currentPage = 0
          _isPaginating.value = false
          _loading.value = true
          _error.value = null
          _items.value = emptyList()
          isLastPage = false
          
          // Fetch items with hidden categories filtering in memory for the current paginations
          loadMore()
        }
    }
  }

  /**
   * "Nom" sorts A–Z ignoring case, and "Note" puts the highest rating first, with a null rating
   * counted as 0.0. Any other order puts the newest added first, with a null date last.
   */
  private fun sortItems(list: List<PlaylistItem>, order: String): List<PlaylistItem> {
    return when (order) {
      "Nom" -> list.sortedBy { it.name.lowercase() }
      "Note" -> list.sortedByDescending { it.rating ?: 0.0 }
      else -> list.sortedByDescending { it.added ?: Long.MIN_VALUE }
    }
  }

  fun loadMore() {
    // A reset sets loading with currentPage at 0, so the first page may still start; after that,
    // this guard keeps pages from being fetched concurrently or past the end.
    if ((_loading.value && currentPage > 0) || _isPaginating.value || isLastPage) return
    _isPaginating.value = true
    val generation = loadGeneration
    viewModelScope.launch {
      try {
        // For example, page 2 gives offset 2 × 60 = 120.
        val offset = currentPage * PAGE_SIZE
        val fetched = playlistRepository.getItemsPaginated(
          type = type,
          category = category,
          limit = PAGE_SIZE,
          offset = offset,
          order = _sortOrder.value
        )
        if (generation != loadGeneration) return@launch
        // The group title is trimmed before matching, and items with no group title are always
        // kept.
        val filtered = fetched.filterNot { item ->
          !item.groupTitle.isNullOrBlank() && currentHiddenCategories.contains(item.groupTitle!!.trim())
        }
        
        // The unfiltered count decides the end, so a full page thinned by hidden categories does
        // not stop paging; a page of 45 does.
        if (fetched.isEmpty() || fetched.size < PAGE_SIZE) {
          isLastPage = true
        }
        
        val newItems = _items.value + filtered
        // Keeps the first item per localId, dropping repeats from overlapping pages, in the chosen order.
        _items.value = sortItems(newItems.distinctBy { it.localId }, _sortOrder.value)
        currentPage++
      } catch (e: Exception) {
        // Only a failure on the first page of the current generation shows an error; later
        // failures are just logged, and because currentPage is not advanced, the next call retries
        // the same offset.
        if (currentPage == 0 && generation == loadGeneration) {
          _error.value = e.message ?: "Erreur"
        }
        Log.w("CategoryGridVM", "Chargement catégorie échoué", e)
      } finally {
        // Both flags are cleared even on failure, unless a newer load has started, so loadMore
        // is not blocked afterwards.
        if (generation == loadGeneration) {
          _loading.value = false
          _isPaginating.value = false
        }
      }
    }
  }

  /**
   * Changing the order clears the list and restarts paging, because the repository receives the
   * order with each page request.
   */
  fun setSortOrder(order: String) {
    _sortOrder.value = order
    loadGeneration++
    currentPage = 0
    isLastPage = false
    _isPaginating.value = false
    _loading.value = true
    _error.value = null
    _items.value = emptyList()
    loadMore()
  }
}
