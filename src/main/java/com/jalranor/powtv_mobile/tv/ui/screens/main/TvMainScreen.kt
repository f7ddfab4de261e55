/*
 * Builds the TV main screen: a navigation drawer sidebar over a tabbed content area, with a boot
 * splash and a playlist-sync loading overlay on top. TvMainScreen holds the selected tab, the
 * readiness flag and the drawer state, and reads the settings, home and playlist-switch view
 * models. It passes the same MutableState holders to TvMainDrawer and TvMainScreenSidebarContent,
 * so the sidebar and the content read and write one shared tab. When the drawer opens, focus moves
 * to the selected tab's FocusRequester, and a press on the content while the sidebar is collapsed
 * opens the drawer. TvNavItem draws each tab entry with focus and selection styling, and
 * SidebarClock ticks once a second.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.main

import android.app.Activity
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.Border
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.DrawerValue
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.ModalNavigationDrawer
import androidx.tv.material3.Button
import androidx.tv.material3.Text
import androidx.tv.material3.rememberDrawerState
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.tv.ui.components.TvPlaylistLoadingScreen
import com.jalranor.powtv_mobile.tv.ui.screens.login.PowtvScanLogo
import com.jalranor.powtv_mobile.ui.viewmodel.HomeViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.PlaylistSwitchViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.SettingsViewModel
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield

/**
 * Fade duration in milliseconds for the selection indicator bar in TvNavItem.
 */
private const val SidebarAnimMs = 220

@Composable
fun TvMainScreen(
    onLogout: () -> Unit,
    onNavigateToEditProfile: () -> Unit,
    onManageProfiles: () -> Unit,
    onPlayChannel: (String) -> Unit,
    onPlayMovie: (tmdbId: String, streamId: Int) -> Unit,
    onPlaySeries: (tmdbId: String, seriesId: Int, titre: String, episodeId: Int) -> Unit,
    onOpenMovie: (tmdbId: Int) -> Unit,
    onOpenSeries: (tmdbId: Int) -> Unit
) {
    // Width of the collapsed sidebar; the clock and the nav items also use it as the width of
    // their icon column, so icons stay aligned whether or not the bar is expanded.
    val collapsedW = 72.dp
    // The tab is kept as a MutableState object rather than only a delegate because the drawer and
    // the content both receive it and write to it; rememberSaveable keeps the choice across
    // activity recreation.
    val selectedTabState = rememberSaveable { mutableStateOf(TvTab.Home) }
    var selectedTab by selectedTabState
    // Starts false so the splash covers the UI until the default-tab logic or waitForAppReady sets
    // it; it is saveable so the splash does not reappear after recreation.
    val isAppReadyState = androidx.compose.runtime.saveable.rememberSaveable { mutableStateOf(false) }
    var isAppReady by isAppReadyState
    // Handed to the content as homeHeroFocusToken; this function never changes it.
    val refreshKey = rememberSaveable { mutableStateOf(0) }
    // Handed to the content as requestedLiveChannelUrl; it is saveable, so a pending value
    // survives recreation.
    val pendingRoute = rememberSaveable { mutableStateOf<String?>(null) }

    // One FocusRequester per TvTab entry, created once. Requesters for tabs that are not drawn
    // stay unattached, for example Guide when it is disabled.
    val tabFocusRequesters = remember { TvTab.entries.associateWith { FocusRequester() } }

    // ── Drawer natif TV Material — géré automatiquement (focus, back, slide, scrim) ──
    val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)
    val coroutineScope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current

    // Quand le drawer s'ouvre → focus sur le tab actif
    androidx.compose.runtime.LaunchedEffect(drawerState.currentValue, selectedTab) {
        // This effect restarts whenever the drawer value or the selected tab changes, so
        // reselecting a tab while the drawer is open moves focus to the new entry.
        if (drawerState.currentValue == DrawerValue.Open) {
            // Yields once so the drawer content can compose and attach its requesters before focus
            // is requested.
            kotlinx.coroutines.yield()
            // requestFocus throws when its requester is not attached, for example with Guide
            // hidden or the drawer left empty because content is hidden; runCatching swallows that
            // failure.
            runCatching { tabFocusRequesters[selectedTab]?.requestFocus() }
        }
    }

    // Sidebar : réduite à 72dp au repos, étendue à 190dp quand le drawer s'ouvre
    val expandedW = 190.dp

    // Settings are collected as state. sidebarExpand is also kept as a State object because the
    // content receives the holder, not the value.
    val settingsViewModel: SettingsViewModel = hiltViewModel()
    val defaultLaunchPage by settingsViewModel.defaultLaunchPage.collectAsState()
    val sidebarExpandState = settingsViewModel.sidebarExpand.collectAsState()
    val sidebarExpand by sidebarExpandState
    val guideTabEnabled by settingsViewModel.guideTabEnabled.collectAsState()

    val homeViewModel: HomeViewModel = hiltViewModel()

    // Overlay de chargement : bascule de playlist en cours ou synchro en cours
    val playlistSwitchViewModel: PlaylistSwitchViewModel = hiltViewModel()
    // The loading overlay follows these flows. A non-null syncProgress shows it even when no
    // switch is in progress.
    val basculeEnCours    by playlistSwitchViewModel.basculeEnCours.collectAsState()
    val syncProgress      by playlistSwitchViewModel.syncProgress.collectAsState()
    // Nom de la playlist en cours de sync
    val syncingName       by playlistSwitchViewModel.syncingName.collectAsState()
    // True when a switch is in progress or any sync progress value exists.
    val showLoadingOverlay = basculeEnCours || syncProgress != null
    // TMDBs vus, en direct depuis Trakt
    val traktWatchedTmdbs = homeViewModel.traktWatchedTmdbsLive.collectAsState()

    // Navigation vers l'onglet par défaut ET attente du premier sync avant de révéler l'app
    LaunchedEffect(defaultLaunchPage) {
        // Runs in a child coroutine so the tab selection below does not wait for it. When
        // defaultLaunchPage changes, the effect restarts and this wait is cancelled and launched
        // again.
        launch { waitForAppReady(homeViewModel, isAppReadyState) }

        // Applies the launch page only before the app is ready, so a later settings change does
        // not yank the user off their current tab.
        if (!isAppReady) {
            // Unknown or unset values fall back to Home. Example: "movies" selects Movies, while
            // "home" or "" selects Home.
            val target = when (defaultLaunchPage) {
                "livetv" -> TvTab.LiveTv
                "movies" -> TvTab.Movies
                "series" -> TvTab.Series
                else -> TvTab.Home
            }
            // The tab is written before the splash is lifted, so the first visible frame already
            // shows the target tab.
            selectedTab = target
            // Only non-Home targets lift the splash at once. Home keeps it up until
            // waitForAppReady sets the flag.
            if (target != TvTab.Home) isAppReady = true
        }
    }

    // Visibilité du contenu, pilotée depuis les écrans Live TV et Guide
    val liveTvContentVisible = remember { mutableStateOf(true) }
    // Same as the Live TV flag, for the Guide screen.
    val guideContentVisible = remember { mutableStateOf(true) }

    // ── Compteur back-press : 1er appui → toast + timer, 2e appui → fermer l'app ──
    val ctx = LocalContext.current
    // Arms the exit: while true, the next back press at Home closes the app.
    var backPressed by remember { mutableStateOf(false) }
    val msgPressAgain = stringResource(R.string.press_back_again_to_exit)
    // Back off Home returns to Home and disarms. At Home, the first press arms and shows a toast,
    // and a second press within 2 s exits. Example: pressing at 0 s then 1.5 s exits, but a second
    // press at 2.5 s only shows the toast again.
    BackHandler {
        // Only the Home tab counts, so back from any other tab never exits directly.
        val atHome = selectedTab == TvTab.Home
        if (!atHome) {
            selectedTab = TvTab.Home
            backPressed = false
        } else if (backPressed) {
            // 2e appui → quitter l'app
            (ctx as? Activity)?.finishAffinity()
        } else {
            // Armed before the toast and timer start.
            backPressed = true
            Toast.makeText(ctx, msgPressAgain, Toast.LENGTH_SHORT).show()
            // Launched in the screen's scope so the timer outlives this callback.
            coroutineScope.launch {
                // Length of the window for the second press, in milliseconds.
                delay(2000)
                backPressed = false
            }
        }
    }

    // Animation de révélation lettre par lettre du brand
    val brandFull = "powtv"
    // Number of brand letters shown; 0 leaves only the red dot.
    var revealCount by androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(0) }
    // Restarts on each expand toggle. Expanding reveals one letter every 35 ms, so all five
    // letters show after about 175 ms. Collapsing resets the count to 0.
    androidx.compose.runtime.LaunchedEffect(sidebarExpand) {
        revealCount = 0
        if (sidebarExpand) {
            for (i in 1..brandFull.length) {
                kotlinx.coroutines.delay(35)
                revealCount = i
            }
        }
    }

    // Returning showLoadingOverlay from onPreviewKeyEvent consumes every key before any child sees
    // it while the overlay is up. When the overlay is hidden, it returns false and keys pass
    // through.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            // Overlay de chargement affiché : toutes les touches sont consommées
            .onPreviewKeyEvent { showLoadingOverlay }
    ) {
        // Contenu masqué à la demande des écrans Live TV / Guide
        val contentVisible = when (selectedTab) {
            // Only Live TV and Guide can hide their content; every other tab is always visible.
            // When content is hidden, the drawer renders nothing and the press-to-open
            // interception is off.
            TvTab.LiveTv -> liveTvContentVisible.value
            TvTab.Guide  -> guideContentVisible.value
            else         -> true
        }

        // When expanded, the scrim goes from 60% black at the left edge to transparent at 45% of
        // the width; when collapsed, it is fully transparent.
        ModalNavigationDrawer(
            drawerState = drawerState,
            scrimBrush = if (sidebarExpand) {
                // Sidebar étendue : gradient horizontal pour que l'extérieur (scrim) soit visible
                Brush.horizontalGradient(
                    0.00f to Color.Black.copy(alpha = 0.6f),
                    0.45f to Color.Transparent
                )
            } else {
                // Sinon : aucun scrim visible
                SolidColor(Color.Transparent)
            },
            drawerContent = {
                TvMainDrawer(
                    contentVisible    = contentVisible,
                    expandedW         = expandedW,
                    collapsedW        = collapsedW,
                    tabFocusRequesters = tabFocusRequesters,
                    selectedTab       = selectedTabState,
                    sidebarExpand     = sidebarExpand,
                    brandFull         = brandFull,
                    revealCount       = revealCount,
                    guideTabEnabled   = guideTabEnabled
                )
            }
        ) {
            // ── Contenu principal ─────────────────────────────────────────
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .focusProperties { canFocus = drawerState.currentValue == DrawerValue.Closed }
                    .focusGroup()
                    .pointerInput(sidebarExpand, contentVisible) {
                        // N'intercepte que si le contenu est interactif
                        if (!sidebarExpand && contentVisible) {
                            // pointerInput restarts when its keys change. Interception runs only
                            // while the sidebar is collapsed and the content is visible.
                            awaitPointerEventScope {
                                // The loop runs until the pointerInput block is cancelled by a key
                                // change or by leaving composition.
                                while (true) {
                                    // Reads on the Initial pass, so presses are seen before the
                                    // children handle them.
                                    val event = awaitPointerEvent(androidx.compose.ui.input.pointer.PointerEventPass.Initial)
                                    // Nothing is consumed, so children still get the same press;
                                    // any pressed pointer also opens the drawer.
                                    if (event.changes.any { it.pressed }) {
                                        // open() suspends, so it is launched in the screen's scope
                                        // rather than run in the pointer loop.
                                        coroutineScope.launch { drawerState.open() }
                                    }
                                }
                            }
                        }
                    }
            ) {
                // State holders rather than values are passed so the content can read and change
                // the tab, the readiness flag and the visibility flags that this screen and the
                // drawer observe.
                TvMainScreenSidebarContent(
                    sidebarVisible = contentVisible,
                    expandedSidebarWidth = expandedW, collapsedSidebarWidth = collapsedW, sidebarExpand = sidebarExpandState,
                    traktWatchedSet = traktWatchedTmdbs,
                    onOpenMovie = onOpenMovie, onOpenSeries = onOpenSeries,
                    requestedLiveChannelUrl = pendingRoute,
                    selectedTab = selectedTabState,
                    onPlayMovie = onPlayMovie, onPlaySeries = onPlaySeries,
                    homeViewModel = homeViewModel,
                    isAppReady = isAppReadyState, onPlayChannel = onPlayChannel,
                    scope = coroutineScope, drawerState = drawerState,
                    tabFocusRequesters = tabFocusRequesters,
                    focusManager = focusManager,
                    onLogout = onLogout, onNavigateToEditProfile = onNavigateToEditProfile,
                    onManageProfiles = onManageProfiles,
                    homeHeroFocusToken = refreshKey,
                    isLiveTvSidebarVisible = liveTvContentVisible,
                    isGuideSidebarVisible = guideContentVisible
                )
            }
        }

        // ── Splash animé — masque l'UI le temps de la barrière de synchro (première ouverture) ──
        AnimatedVisibility(
            visible = !isAppReady,
            exit    = androidx.compose.animation.fadeOut()
        ) {
            // Drawn after the drawer in the Box, so it covers the whole UI until isAppReady turns
            // true, then fades out.
            TvBootSplash()
        }

        // ── Overlay de chargement : bascule de playlist ou synchro en cours ──
        if (showLoadingOverlay) {
            // A null name shows an empty label.
            val playlistLabel = syncingName ?: ""
            // Drawn last, so the overlay sits above both the drawer and the splash; the preview
            // key handler above blocks remote input meanwhile.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0xF2000000)),
            ) {
                TvPlaylistLoadingScreen(
                    playlistName = playlistLabel,
                    progress     = syncProgress
                )
            }
        }
    }
}

// ── Splash TV : fond noir + logo ──
@Composable
internal fun TvBootSplash() {
    // Full-screen black backdrop with the logo centered.
    Box(modifier = Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
        PowtvScanLogo(style = MaterialTheme.typography.displayLarge)
    }
}

/**
 * Barre latérale du drawer : la marque, l'horloge, puis un onglet par section (le Guide seulement
 * s'il est activé dans les réglages). Étendue (libellés) ou réduite (icônes) selon le réglage
 * [sidebarExpand] ; masquée quand l'écran courant cache son contenu. Cliquer un onglet le
 * sélectionne.
 */
@Composable
private fun TvMainDrawer(
    contentVisible: Boolean,
    expandedW: Dp,
    collapsedW: Dp,
    tabFocusRequesters: Map<TvTab, FocusRequester>,
    selectedTab: androidx.compose.runtime.MutableState<TvTab>,
    sidebarExpand: Boolean,
    brandFull: String,
    revealCount: Int,
    guideTabEnabled: Boolean,
) {
    // Returning before emitting anything leaves the drawer empty, so no tab requester is attached
    // while content is hidden.
    if (!contentVisible) return
    // One width is shared by the column and the brand row.
    val width = if (sidebarExpand) expandedW else collapsedW
    // Tabs keep TvTab declaration order; Guide is dropped when disabled.
    val tabs = TvTab.entries.filter { it != TvTab.Guide || guideTabEnabled }
    androidx.compose.foundation.layout.Column(
        modifier = Modifier
            .width(width)
            .fillMaxHeight()
            .background(Color(0xFF0B0B0F))
            .padding(vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Marque révélée lettre par lettre quand la barre est étendue ; le point rouge reste seul
        // quand elle est réduite.
        Row(
            modifier = Modifier.width(width).height(40.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Bottom
        ) {
            // take clamps to the string length: a count of 0 gives "" and 5 gives "powtv".
            Text(
                text = brandFull.take(revealCount),
                color = Color.White,
                fontWeight = FontWeight.Black,
                style = MaterialTheme.typography.titleLarge
            )
            // The dot is always drawn, so the collapsed bar still shows the mark.
            Text(
                text = ".",
                color = Color(0xFFE50914),
                fontWeight = FontWeight.Black,
                style = MaterialTheme.typography.titleLarge
            )
        }
        // The clock gets the collapsed width so the time stays centered over the icon column in
        // both states.
        SidebarClock(expanded = sidebarExpand, width = collapsedW)
        // First and last entries block vertical focus moves, so the D-pad cannot leave the list
        // upward or downward. With Guide disabled, the last index shifts to the tab before it.
        tabs.forEachIndexed { index, tab ->
            TvNavItem(
                tab = tab,
                selected = tab == selectedTab.value,
                expanded = sidebarExpand,
                width = collapsedW,
                requester = tabFocusRequesters[tab],
                blockUp = index == 0,
                blockDown = index == tabs.lastIndex,
                onClick = { selectedTab.value = tab }
            )
        }
    }
}

/**
 * Draws one sidebar entry as a full-width 48 dp button. Its background depends on focus and
 * selection, and a side bar marks the selected tab while it is unfocused.
 */
@Composable
fun TvNavItem(tab: TvTab, selected: Boolean, expanded: Boolean, width: Dp, requester: FocusRequester? = null, blockUp: Boolean = false, blockDown: Boolean = false, onClick: () -> Unit) {
    // remember keeps one accent instance across recompositions.
    val accent = remember { Color(0xFFE50914) }
    // Kept as a holder because TvNavItemRowContent receives the state itself.
    val isFocusedState = remember { mutableStateOf(false) }
    var isFocused by isFocusedState

    val shape = remember { RoundedCornerShape(14.dp) }

    // Fond selon l'état : focus (ombre + dégradé), sélection, ou aucun
    val bgModifier = remember(isFocused, selected) {
        // Focus takes precedence over selection: a focused selected item shows the red gradient,
        // not the white tint.
        if (isFocused) {
            Modifier
                .shadow(elevation = 12.dp, shape = shape, ambientColor = accent, spotColor = accent)
                .background(Brush.horizontalGradient(listOf(Color(0xFFF6121D), Color(0xFFB00610))), shape)
        } else if (selected) {
            // Selected but unfocused items get a faint white tint.
            Modifier.background(Color.White.copy(alpha = 0.12f), shape)
        } else {
            Modifier
        }
    }

    Box(modifier = Modifier.fillMaxWidth().height(48.dp), contentAlignment = Alignment.CenterStart) {

        // The requester is attached only when one is given. bgModifier is applied last in the
        // chain, so it paints the button's own bounds.
        val focusModifier = Modifier
            .fillMaxSize()
            .then(if (requester != null) Modifier.focusRequester(requester) else Modifier)
            .focusProperties {
                // Cancel drops the focus move in that direction, so focus stays on this item.
                if (blockUp)   up   = FocusRequester.Cancel
                // The same blocking applies downward on the last item.
                if (blockDown) down = FocusRequester.Cancel
            }
            .onFocusChanged { if (it.isFocused) isFocused = true else isFocused = false }
            // L'onglet sélectionné est annoncé comme tel (accessibilité).
            .semantics { this.selected = selected }
            .then(bgModifier)

        // focusedScale 1f stops the button growing on focus. Transparent containers and borders
        // leave bgModifier as the only visible focus and selection styling.
        Button(
            onClick       = onClick,
            modifier      = focusModifier,
            scale         = ButtonDefaults.scale(focusedScale = 1f),
            shape         = ButtonDefaults.shape(shape = shape),
            colors        = ButtonDefaults.colors(
                containerColor           = Color.Transparent,
                contentColor             = if (selected) Color.White else Color.White.copy(alpha = 0.7f),
                focusedContainerColor    = Color.Transparent,
                focusedContentColor      = Color.White
            ),
            border        = ButtonDefaults.border(
                border        = Border(BorderStroke(1.dp, Color.Transparent)),
                focusedBorder = Border(BorderStroke(0.dp, Color.Transparent)),
            ),
            contentPadding = PaddingValues(0.dp)
        ) {
            // The icon area gets the collapsed width so icons line up across items; the label
            // depends on isExpanded.
            TvNavItemRowContent(
                iconBoxWidth   = width,
                isExpanded     = expanded,
                tab            = tab,
                isSelected     = selected,
                accent         = accent,
                isFocusedState = isFocusedState
            )
        }

        // ── Barre indicatrice latérale — rendue après le bouton pour être au-dessus du fond ──
        AnimatedVisibility(
            visible = selected && !isFocused,
            enter   = fadeIn(tween(SidebarAnimMs)),
            exit    = fadeOut(tween(SidebarAnimMs))
        ) {
            // Shown only when selected and unfocused, because the focused gradient already marks
            // the item.
            Box(
                modifier = Modifier
                    .width(3.dp)
                    .height(20.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(accent)
            )
        }
    }
}

/**
 * Shows the current time in a fixed-width box and adds the date when expanded.
 */
@Composable
private fun SidebarClock(expanded: Boolean, width: Dp) {
    // Captured once per composition, so a locale change is not picked up until the clock
    // recomposes from scratch.
    val locale = remember { Locale.getDefault() }

    // Heure courante, rafraîchie chaque seconde
    var now by remember { mutableStateOf(ZonedDateTime.now()) }

    // Ticks once a second while composed; leaving composition cancels the loop.
    LaunchedEffect(Unit) {
        while (true) {
            // Each tick changes now, so both texts are recomputed every second even though HH:mm
            // changes once a minute.
            now = ZonedDateTime.now()
            delay(1000L)
        }
    }

    // Textes formatés, recalculés quand `now` change
    val timeText = remember(now) { DateTimeFormatter.ofPattern("HH:mm").withLocale(locale).format(now) }

    val dateText = remember(now) {
        // Weekday and month names follow the locale. In French this gives lowercase names like
        // "lundi 05 févr.", which the next line turns into "Lundi 05 févr.".
        val rawDate = DateTimeFormatter.ofPattern("EEEE dd MMM").withLocale(locale).format(now)
        rawDate.replaceFirstChar { char -> char.uppercase(locale) }
    }

    // Heure centrée dans une colonne de largeur `width`, date affichée quand la sidebar est étendue
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp)
            .padding(vertical = 10.dp),
        verticalAlignment    = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // A fixed width keeps the time aligned with the nav icons below.
        Box(
            modifier = Modifier.width(width),
            contentAlignment = Alignment.Center
        ) {
            Text(text = timeText, color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        }

        // The date appears only in the expanded bar, on one unwrapped line.
        AnimatedVisibility(visible = expanded, enter = fadeIn(), exit = fadeOut()) {
            Text(
                text     = dateText,
                color    = Color.White.copy(alpha = 0.7f),
                style    = MaterialTheme.typography.bodySmall,
                softWrap = false,
                maxLines = 1
            )
        }
    }
}
