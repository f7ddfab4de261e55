/*
 * Hosts the app's tabbed shell: it reads the profile, the Trakt watch state and the catalogue
 * state from MainViewModel, and the launch page from SettingsViewModel. The profile decides which
 * bottom tabs exist, and a nested NavController switches between five tab screens inside a
 * NavHost. Each tab also receives the outer mainNavController, so navigation that leaves the shell
 * goes through it. A back handler asks for two presses within two seconds before it exits. The
 * content box is the haze source that the floating dock blurs, and after the Scaffold a loading or
 * failure overlay is emitted according to the catalogue state.
 */
package com.jalranor.powtv_mobile.ui.screens.main

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.runtime.rememberCoroutineScope
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeEffect
import dev.chrisbanes.haze.hazeSource
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.ui.components.ChargementPleinEcran
import com.jalranor.powtv_mobile.ui.components.CataloguePlaylistVide
import com.jalranor.powtv_mobile.ui.components.LocalTraktWatched
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.screens.home.HomeScreen
import com.jalranor.powtv_mobile.ui.screens.livetv.LiveTvScreen
import com.jalranor.powtv_mobile.ui.screens.movies.MoviesScreen
import com.jalranor.powtv_mobile.ui.screens.search.SearchScreen
import com.jalranor.powtv_mobile.ui.screens.series.SeriesScreen
import com.jalranor.powtv_mobile.ui.theme.LocalHazeState
import com.jalranor.powtv_mobile.ui.theme.PowGlass
import com.jalranor.powtv_mobile.ui.theme.liquidGlassOverlay
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.SettingsViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * mainNavController is the app-level controller, used only for routes outside the tabs.
 * playerViewModel is not read here and is handed unchanged to every tab screen.
 */
@Composable
fun MainScreen(mainNavController: NavController, playerViewModel: GlobalPlayerViewModel) {
    // One remembered instance links the dock's hazeEffect, the content's hazeSource and
    // LocalHazeState for the children; a new instance on each recomposition would break that link.
    val hazeState = remember { HazeState() }
    // This controller is separate from mainNavController and only moves between tab routes; its
    // back stack drives tab selection and the back handler.
    val nestedNavController = rememberNavController()
    val mainViewModel: MainViewModel = hiltViewModel()
    // Each collectAsState recomposes MainScreen when its flow emits, so the tab list, the provided
    // watch state and the overlay follow the view model.
    val currentProfile by mainViewModel.currentProfile.collectAsState()
    val traktWatched by mainViewModel.traktWatched.collectAsState()
    val etatCatalogue by mainViewModel.etatCatalogue.collectAsState()
    
    val settingsViewModel: SettingsViewModel = hiltViewModel()
    // Read once here and used below to pick the NavHost start destination.
    val defaultPage by settingsViewModel.defaultLaunchPage.collectAsState()

    // Keyed on currentProfile, so the list is rebuilt only when the profile changes. The test is
    // `!= false`, so a null profile or a null flag keeps the tab and only an explicit false hides
    // it. Example: showLive = false with the other flags true gives Home, Movies, Series, Search.
    // Home and Search are added in every case.
    val items = remember(currentProfile) {
        val baseItems = mutableListOf<BottomNavItem>()
        baseItems.add(BottomNavItem.Home)
        if (currentProfile?.showLive != false) {
            baseItems.add(BottomNavItem.LiveTv)
        }
        if (currentProfile?.showVod != false) {
            baseItems.add(BottomNavItem.Movies)
        }
        if (currentProfile?.showSeries != false) {
            baseItems.add(BottomNavItem.Series)
        }
        baseItems.add(BottomNavItem.Search)
        baseItems.toList()
    }
    
    // Observed as state, so a tab change recomposes the selection highlight and re-evaluates
    // whether the back handler is enabled.
    val navBackStackEntry by nestedNavController.currentBackStackEntryAsState()
    val currentDestination = navBackStackEntry?.destination

    // Gestion du double Back pour quitter (onglets principaux)
    val context = LocalContext.current
    val hapticFeedback = LocalHapticFeedback.current

    // Remembered flag for the two-press exit; a coroutine below resets it after the time window.
    var backPressedOnce by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // stringResource is composable, so the text is resolved here and not inside the BackHandler
    // callback.
    val pressBackToExit = stringResource(R.string.press_back_again_to_exit)
    // Rebuilt on each recomposition from the current items, so a tab hidden by the profile stops
    // enabling the exit handler.
    val bottomNavRoutes = items.map { it.route }

    // Enabled only while the current route is a visible tab route. On any other route, or before
    // the graph has a destination, the system back behaves normally.
    BackHandler(
        enabled = currentDestination?.route in bottomNavRoutes
    ) {
        // Second press inside the window: finishAffinity finishes this activity and the ones below
        // it in the task that share its affinity. If findActivity returns null, the press does
        // nothing.
        if (backPressedOnce) {
            findActivity(context)?.finishAffinity()
        } else {
            // First press: set the flag, show the toast, then clear the flag after 2000 ms. A
            // second press after that starts a new first press.
            backPressedOnce = true
            Toast.makeText(context, pressBackToExit, Toast.LENGTH_SHORT).show()
            // The scope belongs to this composition, so the reset is cancelled if MainScreen
            // leaves the composition.
            scope.launch {
                delay(2000)
                backPressedOnce = false
            }
        }
    }

    // The container is transparent so the ambient Canvas behind the content shows through.
    androidx.compose.material3.Scaffold(
        containerColor = Color.Transparent,
        bottomBar = {
            // Dock flottant Liquid Glass : pilule détachée des bords,
            // suspendue par-dessus le contenu, avec contour hairline et
            // indicateur de sélection transparent.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .windowInsetsPadding(WindowInsets.navigationBars)
                    .padding(horizontal = 16.dp, vertical = 10.dp),
            ) {
                // Modifier order matters: clipping to the pill first keeps the blur and the
                // overlay inside the shape. The hairline border is applied last so it draws over
                // them.
                NavigationBar(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(64.dp)
                        .clip(PowGlass.shapePill)
                        .hazeEffect(
                            state = hazeState,
                            style = PowGlass.ultraStyle(),
                        )
                        .liquidGlassOverlay(PowGlass.shapePill, PowGlass.fillSubtle, 0.9f)
                        .border(
                            BorderStroke(0.6.dp, PowGlass.borderHair),
                            PowGlass.shapePill,
                        ),
                    containerColor = Color.Transparent,
                    tonalElevation = 0.dp,
                ) {
                    // A destination counts as selected if any node in its hierarchy, including
                    // parent graphs, has this tab's route. Nested destinations therefore keep
                    // their tab lit.
                    items.forEach { screen ->
                        val selected = currentDestination?.hierarchy?.any { it.route == screen.route } == true

                        // ➜ Scale animé de l'icône (1.0 → 1.2 quand sélectionné)
                        val iconScale by androidx.compose.animation.core.animateFloatAsState(
                            targetValue = if (selected) 1.2f else 1.0f,
                            animationSpec = androidx.compose.animation.core.spring(
                                dampingRatio = 0.5f,
                                stiffness = 200f,
                            ),
                            label = "iconScale",
                        )

                        // The spring's 0.5 damping ratio lets the icon overshoot 1.2 slightly
                        // before it settles.
                        NavigationBarItem(
                            selected = selected,
                            onClick = {
                                if (!selected) {
                                    // Haptics fire only when moving to another tab; tapping the
                                    // current tab navigates silently.
                                    hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                }
                                nestedNavController.navigate(screen.route) {
                                    // Pops back to the graph's real start destination, which is
                                    // startDest from the settings and not always Home, and saves
                                    // the popped tab's state. Example: start Home, tap Movies
                                    // gives Home, Movies; tap Series saves Movies and gives Home,
                                    // Series; tap Movies again restores the saved Movies state.
                                    popUpTo(nestedNavController.graph.findStartDestination().id) {
                                        saveState = true
                                    }
                                    // launchSingleTop prevents a second copy of a tab that is
                                    // already on top; restoreState brings back the state saved by
                                    // popUpTo.
                                    launchSingleTop = true
                                    restoreState = true
                                }
                            },
                            icon = {
                                Icon(
                                    painter = painterResource(id = screen.iconRes),
                                    contentDescription = stringResource(screen.titleRes),
                                    modifier = Modifier
                                        .size(26.dp)
                                        .graphicsLayer {
                                            // Scaling in graphicsLayer happens at draw time, so
                                            // the icon keeps its 26 dp layout size and the
                                            // neighbouring items do not shift.
                                            scaleX = iconScale
                                            scaleY = iconScale
                                        },
                                )
                            },
                            // Pas de label : icônes seules.
                            alwaysShowLabel = false,
                            colors = NavigationBarItemDefaults.colors(
                                selectedIconColor = MaterialTheme.colorScheme.primary,
                                indicatorColor = Color.Transparent,
                                unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
                            ),
                        )
                    }
                }
            }
        }
    ) { innerPadding ->
        androidx.compose.runtime.CompositionLocalProvider(
            LocalHazeState provides hazeState,
            LocalTraktWatched provides traktWatched
        ) {
            // Start and end padding are computed with an explicit Ltr direction. hazeSource marks
            // this box as the layer the dock's hazeEffect samples, so anything drawn here can
            // appear blurred behind the pill.
            Box(
                modifier = Modifier
                    .padding(
                        start = innerPadding.calculateStartPadding(androidx.compose.ui.unit.LayoutDirection.Ltr),
                        top = innerPadding.calculateTopPadding(),
                        end = innerPadding.calculateEndPadding(androidx.compose.ui.unit.LayoutDirection.Ltr),
                        // Pas de padding bas : le dock flotte par-dessus le contenu.
                    )
                    .hazeSource(hazeState)
            ) {
                // Halo d'ambiance diffus (deux dégradés radiaux rouges très transparents).
                Canvas(modifier = Modifier.fillMaxSize()) {
                    // Centred at 85% of the width and 92% of the height, with a radius of 0.7 ×
                    // width. On a 400 × 800 px box: centre (340, 736), radius 280.
                    drawRect(
                        brush = Brush.radialGradient(
                            colors = listOf(
                                Color(0x14E50914),
                                Color.Transparent,
                            ),
                            center = Offset(size.width * 0.85f, size.height * 0.92f),
                            radius = 0.7f * size.width,
                        ),
                    )
                    // Centred near the top-left at 15% of the width and 8% of the height, with a
                    // radius of 0.6 × width. On the same 400 × 800 box: centre (60, 64), radius
                    // 240.
                    drawRect(
                        brush = Brush.radialGradient(
                            colors = listOf(
                                Color(0x10E50914),
                                Color.Transparent,
                            ),
                            center = Offset(size.width * 0.15f, size.height * 0.08f),
                            radius = size.width * 0.6f,
                        ),
                    )
                }

                // Only three strings are mapped; any other value falls back to Home. The NavHost
                // registers all five routes regardless of the profile flags, so the chosen start
                // route always resolves, even when its tab is not shown in the dock.
                val startDest = when (defaultPage) {
                    "livetv" -> BottomNavItem.LiveTv.route
                    "movies" -> BottomNavItem.Movies.route
                    "series" -> BottomNavItem.Series.route
                    else -> BottomNavItem.Home.route
                }

                // Tabs enter with a 240 ms fade and a scale from 0.97 to 1, and leave with a 160
                // ms fade. Pop transitions repeat the same pair.
                NavHost(
                    navController = nestedNavController,
                    startDestination = startDest,
                    // Transitions inter-onglets : fade + scale subtil (0.97 -> 1.0).
                    enterTransition = {
                        fadeIn(animationSpec = tween(240)) +
                        scaleIn(animationSpec = tween(240), initialScale = 0.97f)
                    },
                    exitTransition = {
                        fadeOut(animationSpec = tween(160))
                    },
                    popEnterTransition = {
                        fadeIn(animationSpec = tween(240)) +
                        scaleIn(animationSpec = tween(240), initialScale = 0.97f)
                    },
                    popExitTransition = {
                        fadeOut(animationSpec = tween(160))
                    }
                ) {
                    // Each tab gets the outer controller for navigation beyond the shell and the
                    // same shared playerViewModel instance.
                    composable(BottomNavItem.Home.route) {
                        HomeScreen(mainNavController, playerViewModel = playerViewModel)
                    }
                    composable(BottomNavItem.LiveTv.route) {
                        LiveTvScreen(mainNavController, playerViewModel = playerViewModel)
                    }
                    composable(BottomNavItem.Movies.route) {
                        MoviesScreen(mainNavController, playerViewModel = playerViewModel)
                    }
                    composable(BottomNavItem.Series.route) {
                        SeriesScreen(mainNavController, playerViewModel = playerViewModel)
                    }
                    composable(BottomNavItem.Search.route) {
                        SearchScreen(mainNavController, playerViewModel = playerViewModel)
                    }
                }
            }
        }
    }

    // Overlay selon l'état du catalogue (chargement / échec), par-dessus le contenu
    when (val etat = etatCatalogue) {
        is MainViewModel.EtatCatalogue.Chargement -> {
            // Overlay de progression par-dessus le contenu
            ChargementPleinEcran(
                dansShell = true,
                progression = etat.progress,
            )
        }
        is MainViewModel.EtatCatalogue.Echec -> {
            // Retry asks the view model to reload. Choosing a playlist calls
            // continuerSansCatalogue, then navigates on the outer controller to the profile
            // selection route. Continuing only calls continuerSansCatalogue.
            CataloguePlaylistVide(
                nomPlaylist = etat.nomPlaylist,
                onRetry = { mainViewModel.reessayerCatalogue() },
                onSelectPlaylist = {
                    mainViewModel.continuerSansCatalogue()
                    mainNavController.navigate(Screen.ProfileSelection.route)
                },
                onContinuerSansCatalogue = { mainViewModel.continuerSansCatalogue() },
            )
        }
        // Ready state: no overlay is emitted, so the tabs stay interactive.
        MainViewModel.EtatCatalogue.Pret -> { /* rien, contenu affiché */ }
    }
}

/** Remonte dans la hiérarchie des ContextWrapper pour trouver l'Activity réelle. */
private fun findActivity(context: Context): Activity? {
    // The context from LocalContext can be a ContextWrapper around the Activity, so each wrapper
    // is unwrapped through baseContext. The recursion returns null once it reaches a context that
    // is neither an Activity nor a wrapper.
    if (context is Activity) return context
    if (context is ContextWrapper) return findActivity(context.baseContext)
    return null
}
