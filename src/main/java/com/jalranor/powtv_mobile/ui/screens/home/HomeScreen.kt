package com.jalranor.powtv_mobile.ui.screens.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavController
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.viewmodel.EssaiViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.HomeViewModel

/**
 * Onglet Accueil : bannières d'essai et de playlist expirée, hero (tendances TMDB trouvées dans la
 * playlist), rangées tendances / sélection, films récents, reprise de lecture, Trakt, favoris et
 * dernières chaînes. [navController] est le contrôleur principal (détails, listes TMDB, réglages).
 */
@Composable
fun HomeScreen(
    navController: NavController,
    playerViewModel: GlobalPlayerViewModel,
    viewModel: HomeViewModel = hiltViewModel(),
    essaiViewModel: EssaiViewModel = hiltViewModel(),
) {
    val activeUserProfile = viewModel.activeUserProfile.collectAsState()
    val joursEssaiRestants = essaiViewModel.joursRestants.collectAsState()
    val rappelEssaiInsistant = essaiViewModel.rappelInsistant.collectAsState()
    val playlistExpired = viewModel.playlistExpired.collectAsState()
    val movieLogos = viewModel.movieLogos.collectAsState()
    val seriesLogos = viewModel.seriesLogos.collectAsState()
    val tmdbLoading = viewModel.tmdbLoading.collectAsState()
    val tmdbRowsLoading = viewModel.tmdbRowsLoading.collectAsState()
    val tmdbError = viewModel.tmdbError.collectAsState()
    val isImporting = viewModel.isImporting.collectAsState()
    val tmdbTrendingMovies = viewModel.tmdbTrendingMovies.collectAsState()
    val tmdbFeaturedMovies = viewModel.tmdbFeaturedMovies.collectAsState()
    val tmdbTrendingSeries = viewModel.tmdbTrendingSeries.collectAsState()
    val tmdbFeaturedSeries = viewModel.tmdbFeaturedSeries.collectAsState()
    val recentMovies = viewModel.recentMovies.collectAsState()
    val recentSeries = viewModel.recentSeries.collectAsState()
    val recentChannels = viewModel.recentChannels.collectAsState()
    val continueWatching = viewModel.continueWatching.collectAsState()
    val traktHistory = viewModel.traktHistory.collectAsState()
    val traktWatchlist = viewModel.traktWatchlist.collectAsState()
    val favorites = viewModel.favorites.collectAsState()
    val activeProfile = viewModel.activeProfile.collectAsState()

    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val showProfileSheet = remember { mutableStateOf(false) }

    // Même règle que les onglets : sans playlist chargée, tout est affiché.
    val showLive = activeProfile.value?.showLive != false
    val showVod = activeProfile.value?.showVod != false
    val showSeries = activeProfile.value?.showSeries != false

    // Hero : films et séries tendance en alternance (cinq de chaque au plus) ; sans
    // correspondance TMDB, les derniers films de la playlist.
    val heroItems: List<Any> = remember(tmdbTrendingMovies.value, tmdbTrendingSeries.value, recentMovies.value) {
        val movies = tmdbTrendingMovies.value.take(5)
        val series = tmdbTrendingSeries.value.take(5)
        val mixed = buildList<Any> {
            for (i in 0 until maxOf(movies.size, series.size)) {
                movies.getOrNull(i)?.let(::add)
                series.getOrNull(i)?.let(::add)
            }
        }
        mixed.ifEmpty { recentMovies.value.take(5) }
    }
    // La playlist a du contenu dès qu'une rangée locale ou TMDB en montre.
    val sourceHasContent = heroItems.isNotEmpty() || recentChannels.value.isNotEmpty() ||
        recentSeries.value.isNotEmpty() || favorites.value.isNotEmpty() ||
        continueWatching.value.isNotEmpty() || tmdbFeaturedMovies.value.isNotEmpty() ||
        tmdbFeaturedSeries.value.isNotEmpty()
    // Squelette tant que le premier chargement TMDB n'a rien à montrer.
    val showInitialSkeleton = tmdbLoading.value && heroItems.isEmpty()
    val favoriteIds = remember(favorites.value) { favorites.value.map { it.localId }.toSet() }
    val handleToggleFavorite: (Int, Boolean) -> Unit = remember(viewModel) {
        { localId, favorite -> viewModel.toggleFavorite(localId, favorite) }
    }

    // Au retour sur l'écran, les rangées Trakt sont relues (lecture faite ailleurs entre-temps).
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.loadTraktContent()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        HomeScreenLifecycleDisposable(lifecycleOwner, observer)
    }

    // L'avatar du haut ouvre les réglages (profil, playlists, compte), comme sur Films et Séries.
    LaunchedEffect(showProfileSheet.value) {
        if (showProfileSheet.value) {
            showProfileSheet.value = false
            navController.navigate(Screen.Settings.route)
        }
    }

    val content = HomeScreenBoxContent(
        listState,
        joursEssaiRestants,
        rappelEssaiInsistant,
        essaiViewModel,
        playlistExpired,
        showInitialSkeleton,
        activeUserProfile,
        heroItems,
        movieLogos,
        seriesLogos,
        tmdbLoading,
        sourceHasContent,
        tmdbError,
        navController,
        viewModel,
        isImporting,
        showVod,
        tmdbTrendingMovies,
        favoriteIds,
        handleToggleFavorite,
        tmdbRowsLoading,
        tmdbFeaturedMovies,
        recentMovies,
        showSeries,
        tmdbTrendingSeries,
        tmdbFeaturedSeries,
        continueWatching,
        scope,
        playerViewModel,
        traktHistory,
        traktWatchlist,
        favorites,
        activeProfile,
        showLive,
        recentChannels,
        showProfileSheet,
    )
    Box(modifier = Modifier.fillMaxSize()) {
        with(content) { invoke() }
    }
}
