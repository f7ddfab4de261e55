/*
 * Plays live TV full screen and layers D-pad driven panels over the picture: categories with
 * channels and EPG, a quick channel list, a full-screen guide, a quality picker, an
 * alternate-source picker and multi-view. Local mutable states decide which layer is drawn. They
 * are seeded once from the view model's uiState and written back through keyed effects, so they
 * survive tab changes. The stream that plays is playingUrlOverride when set, otherwise the stream
 * of playingVariant or playingChannel, and the override also decides whether the player treats the
 * stream as live. Key events first pass through the root preview handler, unless multi-view, its
 * picker or the guide is open, in which case those layers handle keys themselves.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.jalranor.powtv_mobile.data.model.EpgProgram
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.tv.ui.screens.multiview.TvMultiViewBuilder
import com.jalranor.powtv_mobile.tv.ui.screens.multiview.TvMultiViewScreen
import com.jalranor.powtv_mobile.tv.ui.screens.multiview.representativeChannels
import com.jalranor.powtv_mobile.tv.ui.screens.player.TvPlayerScreen
import com.jalranor.powtv_mobile.ui.viewmodel.ChannelAlternate
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.LiveTvViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.LiveTvViewModel.ScheduleToggleResult
import com.jalranor.powtv_mobile.util.ChannelVariantGrouper
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch
import com.jalranor.powtv_mobile.ui.viewmodel.LiveOverlayMode as SharedOverlayMode

/** Chaînes montrées d'un coup dans le guide plein écran. */
private const val GUIDE_CHANNEL_LIMIT = 60

/** Forme de la route Live TV : ouvrir le lecteur est tout ce qu'elle demande. */
@Composable
fun TvLiveTvScreen(onPlayerOpen: (String) -> Unit) {
    // Route-level overload: forwards onPlayerOpen as onPlayChannel and keeps every other parameter
    // at its default.
    TvLiveTvScreen(onPlayChannel = onPlayerOpen)
}

/**
 * Direct TV : la chaîne joue en plein écran sous des panneaux qui s'ouvrent au D-pad.
 * - panneau des catégories : catégories | chaînes (variantes de qualité regroupées, liste perso,
 *   favoris) | programmes de la chaîne sous le focus (replay, enregistrement programmé) ;
 * - panneau des chaînes : liste rapide pour zapper ;
 * - guide plein écran : programmes par chaîne, à venir ou en replay, rappels (D-pad droite) ;
 * - choix de la qualité, sources alternatives des autres playlists, multi-vue.
 * Haut / bas sur l'image seule zappe ; Menu ouvre le guide (panneau ouvert) ou la multi-vue.
 * [onPlayChannel] ouvre la chaîne dans le lecteur complet (OK sur l'image).
 */
@Composable
fun TvLiveTvScreen(
    initialChannelUrl: String? = null,
    onClearInitialChannel: () -> Unit = {},
    onPlayChannel: (String) -> Unit = {},
    onSidebarFocusChanged: (Boolean) -> Unit = {},
    onTabContentFocus: () -> Unit = {},
    onDrawerTabFocus: () -> Unit = {},
    viewModel: LiveTvViewModel = hiltViewModel(),
    playerViewModel: GlobalPlayerViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()

    // Kept as State objects, not delegates, because several effect helpers receive the State and
    // read its latest value after suspending.
    val categoriesState = viewModel.categories.collectAsState()
    val selectedCategory by viewModel.selectedCategory.collectAsState()
    val channelsState = viewModel.channels.collectAsState()
    val favoriteChannelsState = viewModel.favoriteChannels.collectAsState()
    val epgData by viewModel.epgData.collectAsState()
    // These flows need an explicit initial value. An empty list means nothing is scheduled and no
    // reminders exist until the first emission.
    val scheduledRecordings by viewModel.scheduledRecordings.collectAsState(emptyList())
    val reminders by viewModel.reminders.collectAsState(emptyList())
    val channels = channelsState.value
    val categories = categoriesState.value

    // L'état partagé du direct (chaîne jouée, panneau) survit au changement d'onglet.
    val savedUi = remember { viewModel.uiState.value }
    // The local and shared overlay enums are mapped by name, so both must keep identical constant
    // names. Otherwise valueOf throws here or in the effect below.
    val overlayMode = remember { mutableStateOf(LiveOverlayMode.valueOf(savedUi.overlayMode.name)) }
    val hasSelectedCategory = remember { mutableStateOf(savedUi.hasSelectedCategory) }
    val showGuide = remember { mutableStateOf(savedUi.showGuide) }
    val playingChannel = remember { mutableStateOf(savedUi.playingChannel) }
    // The variant starts as the playing channel itself, so the representative stream plays until a
    // quality or source is chosen. The effect further down restores a saved variant from its
    // forced URL.
    val playingVariant = remember { mutableStateOf(savedUi.playingChannel) }
    val playingUrlOverride = remember { mutableStateOf(savedUi.playingUrlOverride) }
    // Each keyed effect pushes one piece of local state back to the view model whenever it
    // changes.
    LaunchedEffect(overlayMode.value) { viewModel.setOverlayMode(SharedOverlayMode.valueOf(overlayMode.value.name)) }
    LaunchedEffect(showGuide.value) { viewModel.setShowGuide(showGuide.value) }
    LaunchedEffect(hasSelectedCategory.value) { viewModel.setHasSelectedCategory(hasSelectedCategory.value) }
    // Keyed on both values, so choosing another variant or a replay, which changes only the
    // override, is also saved.
    LaunchedEffect(playingChannel.value, playingUrlOverride.value) {
        viewModel.setPlayingChannel(playingChannel.value, playingUrlOverride.value)
    }

    // True while the player's own controls are visible, as reported by onControlsVisibleChange.
    // The root key handler receives it, so it can leave the D-pad to those controls.
    val playerCapturingDpad = remember { mutableStateOf(false) }
    // Starts from a grouping of an empty list, which gives no representatives. loadGroupedChannels
    // replaces it whenever the channel list changes.
    val grouped = remember { mutableStateOf(ChannelVariantGrouper.group(emptyList())) }
    val qualityPickerFor = remember { mutableStateOf<PlaylistItem?>(null) }
    val channelAlternates = remember { mutableStateOf<List<ChannelAlternate>>(emptyList()) }
    val showAlternatesOverlay = remember { mutableStateOf(false) }
    val showMultiViewPicker = remember { mutableStateOf(false) }
    val pickerWasOpen = remember { mutableStateOf(false) }
    val multiViewChannels = remember { mutableStateOf<List<PlaylistItem>?>(null) }
    val multiViewReplace = remember { mutableStateOf<PlaylistItem?>(null) }
    val showLiveInfo = remember { mutableStateOf(false) }
    // Clock value drawn in the info banner. tickLiveInfoClock advances it only while the banner is
    // shown.
    val liveInfoNowMs = remember { mutableStateOf(System.currentTimeMillis()) }
    val favoritesSelected = remember { mutableStateOf(false) }
    // Guide tab index: 0 and 1 match the two tab buttons. The value is passed to the guide rows to
    // pick which programs they list.
    val guideTab = remember { mutableStateOf(0) }
    // Starts as the current category and is reset each time the guide opens, so the guide always
    // opens on the category being browsed.
    val guideFilter = remember { mutableStateOf(selectedCategory) }
    val focusedChannel = remember { mutableStateOf<PlaylistItem?>(null) }
    // -1 means no row in the quick list is targeted for focus yet. syncQuickListFocus sets it from
    // the playing channel.
    val quickListFocusTargetIndex = remember { mutableStateOf(-1) }
    // Holds a channel localId after the quality picker closes, so the channels column can return
    // focus to that row. The column clears it through the callback passed to it.
    val focusVersChaine = remember { mutableStateOf<Int?>(null) }
    val initialCategoryFocusSkipped = remember { mutableStateOf(false) }
    val pendingChannelsFocus = remember { mutableStateOf(false) }
    val channelsFocused = remember { mutableStateOf(false) }

    val categoriesFocusRequester = remember { FocusRequester() }
    val channelsFocusRequester = remember { FocusRequester() }
    val quickListFocusRequester = remember { FocusRequester() }
    val guideFocusRequester = remember { FocusRequester() }
    val qualityFirstFocus = remember { FocusRequester() }
    val alternatesFirstFocus = remember { FocusRequester() }
    val categoriesListState = rememberLazyListState()
    val channelsListState = rememberLazyListState()
    val quickListState = rememberLazyListState()
    val epgListState = rememberLazyListState()

    val favoritesLabel = "Favoris"
    val reminderSetMsg = stringResource(com.jalranor.powtv_mobile.core.R.string.reminder_set)
    val reminderRemovedMsg = stringResource(com.jalranor.powtv_mobile.core.R.string.reminder_removed)
    // Formats every time shown on this screen as 24-hour HH:mm in the device's time zone.
    val formatter = remember { DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault()) }
    // Relu à chaque fenêtre EPG (une par minute), pour que « en cours » suive l'heure.
    val now = remember(epgData) { System.currentTimeMillis() }
    // A recording is identified by stream URL and start time. For example, stream "a" starting at
    // 3600000 gives "a|3600000". The set makes each row's lookup constant time.
    val scheduledKeys = remember(scheduledRecordings) { scheduledRecordings.map { "${it.streamUrl}|${it.startMs}" }.toSet() }
    val reminderKeys = remember(reminders) { reminders.map { it.key }.toSet() }

    // Une ligne par chaîne : les variantes de qualité (HD, FHD…) sont regroupées derrière la meilleure.
    val displayedChannels = grouped.value.representatives.ifEmpty { channels }
    val playing = playingChannel.value
    // If nothing is playing, or the playing channel is not in this category, indexOfFirst gives
    // -1. That is coerced to 0, so focus targets the first row.
    val channelFocusTargetIndex = displayedChannels.indexOfFirst { it.id == playing?.id }.coerceAtLeast(0)
    // Same fallback for categories: an unknown selected category targets the first row.
    val categoryFocusTargetIndex = categories.indexOf(selectedCategory).coerceAtLeast(0)

    // ── Effets ──────────────────────────────────────────────────────────────
    LaunchedEffect(Unit) { enableLazyPagingEffect(viewModel) }
    LaunchedEffect(channels) { loadGroupedChannels(channels, grouped) }
    // Every category change re-derives the favourites flag, by exact match on favoritesLabel, and
    // scrolls the channels list back to the top.
    LaunchedEffect(selectedCategory) {
        favoritesSelected.value = selectedCategory == favoritesLabel
        scrollChannelsToTop(channelsListState)
    }
    LaunchedEffect(favoritesSelected.value) {
        scrollLoadMoreEffect(favoritesSelected, quickListState, channelsListState, viewModel, channelsState)
    }
    LaunchedEffect(overlayMode.value) { sidebarVisibilityEffect(onSidebarFocusChanged, overlayMode) }
    // The helper's result is the onDispose callback, so it runs only when the screen leaves
    // composition.
    DisposableEffect(Unit) { SidebarVisibleOnDispose(onSidebarFocusChanged) }
    // Re-runs when the list changes or when the panel switches, so the quick list is aimed at the
    // playing channel each time it opens.
    LaunchedEffect(displayedChannels, overlayMode.value) {
        syncQuickListFocus(displayedChannels, quickListFocusTargetIndex, playingChannel)
    }
    LaunchedEffect(overlayMode.value) {
        restoreListFocus(
            lifecycleOwner, overlayMode, channelsState, favoriteChannelsState, quickListFocusRequester,
            initialCategoryFocusSkipped, categoriesState, categoriesFocusRequester,
        )
    }
    // Category selection sets pendingChannelsFocus. This effect then moves focus into the channels
    // column once the new list is there, and re-runs when the list arrives.
    LaunchedEffect(pendingChannelsFocus.value, displayedChannels) {
        channelsFocusEffect(displayedChannels, pendingChannelsFocus, channelsFocused, channelsFocusRequester)
    }
    // Keyed on the channel list too, so a requested URL that arrives before channels load is
    // handled again when they do.
    LaunchedEffect(initialChannelUrl, channels) {
        playRequestedChannel(
            initialChannelUrl, viewModel, onClearInitialChannel, channelsState, playingChannel, playingVariant,
            playingUrlOverride, overlayMode, categoriesState,
        )
    }
    LaunchedEffect(showMultiViewPicker.value) {
        restoreFocusAfterPicker(showMultiViewPicker, pickerWasOpen, overlayMode, categoriesState, categoriesFocusRequester)
    }
    // Alternate sources are reloaded for every newly played channel.
    LaunchedEffect(playingChannel.value) {
        loadChannelAlternates(playingChannel, viewModel, channelAlternates, showAlternatesOverlay)
    }
    // Au retour sur l'onglet, retrouve la variante ou la source dont l'URL forcée est le flux.
    LaunchedEffect(grouped.value, channelAlternates.value) {
        val ch = playingChannel.value
        val override = playingUrlOverride.value
        if (ch != null && override != null && playingVariant.value?.streamUrl != override) {
            val match = grouped.value.variantsOf(ch).firstOrNull { it.streamUrl == override }
                ?: channelAlternates.value.firstOrNull { it.item.streamUrl == override }?.item
            if (match != null) playingVariant.value = match
        }
    }
    // Re-armed on a new channel, a panel change or a new override, so the banner shows again after
    // each zap.
    LaunchedEffect(playingChannel.value, overlayMode.value, playingUrlOverride.value) {
        autoHideLiveInfo(playingChannel, overlayMode, playingUrlOverride, showLiveInfo)
    }
    LaunchedEffect(showLiveInfo.value) { tickLiveInfoClock(showLiveInfo, liveInfoNowMs) }
    LaunchedEffect(showGuide.value) {
        // Opening the guide copies the current category into its filter and focuses the first tab
        // button, which carries guideFocusRequester.
        if (showGuide.value) {
            guideFilter.value = selectedCategory
            runCatching { guideFocusRequester.requestFocus() }
        }
    }

    // ── Actions ─────────────────────────────────────────────────────────────
    val onChannelClick: (PlaylistItem) -> Unit = { ch ->
        hasSelectedCategory.value = true
        ChannelTapHandler(
            ch, playingChannel, playingUrlOverride, overlayMode, showGuide, grouped, qualityPickerFor, playingVariant,
        )()
    }
    // Reports the view model's outcome in a short toast. The conflict message is formatted with
    // the title of the clashing recording.
    val onToggleRecord: (PlaylistItem, EpgProgram) -> Unit = { ch, program ->
        viewModel.toggleScheduleRecording(ch, program) { result ->
            val message = when (result) {
                is ScheduleToggleResult.Scheduled -> "${context.getString(R.string.record_scheduled)} : ${program.title}"
                is ScheduleToggleResult.Cancelled -> "${context.getString(R.string.record_cancelled)} : ${program.title}"
                is ScheduleToggleResult.Conflict -> context.getString(R.string.record_conflict, result.conflictTitle)
            }
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }
    // Colonne EPG (ProgramSelectAction n'y transmet qu'un programme à venir ou un passé rejouable) :
    // l'à venir se programme, le passé se rejoue (le direct de la chaîne sans URL de replay).
    val onProgramSelected: (PlaylistItem, EpgProgram) -> Unit = { ch, program ->
        if (program.start > now) {
            // A program that starts after now is scheduled, or unscheduled, instead of played.
            onToggleRecord(ch, program)
        } else {
            // Launched in the composition's coroutine scope, so the work is cancelled if the
            // screen leaves composition.
            scope.launch {
                PlayOrHideChannel(viewModel, ch, program, playingChannel, playingVariant, playingUrlOverride, overlayMode)()
            }
        }
    }
    // Guide : replay d'un programme passé, enregistrement d'un programme à venir.
    val onPlayReplay: (PlaylistItem, EpgProgram) -> Unit = { ch, program ->
        if (program.start > now) {
            onToggleRecord(ch, program)
        } else {
            scope.launch {
                // Unlike the EPG column path, this one also receives showGuide, so the guide can
                // be closed once playback starts.
                PlayChannelWithProgramAlt(viewModel, ch, program, playingChannel, playingVariant, playingUrlOverride, overlayMode, showGuide)()
            }
        }
    }
    // The reminder messages were resolved at composition time because stringResource cannot be
    // called from inside a coroutine.
    val onToggleReminder: (PlaylistItem, EpgProgram) -> Unit = { ch, program ->
        scope.launch { notifyReminderToggled(viewModel, ch, program, context, reminderSetMsg, reminderRemovedMsg) }
    }
    // Clearing multiViewReplace puts the builder in multi-pick mode, because `single` is true only
    // while a pane is being replaced.
    val openMultiView = {
        multiViewReplace.value = null
        showMultiViewPicker.value = true
    }

    // Rebuilt on every recomposition, so both handlers always see the current list and states.
    val rootKeyHandler = LiveTvKeyHandler(
        displayedChannels, playingChannel, overlayMode, hasSelectedCategory, showGuide, playingUrlOverride,
        playerCapturingDpad, playingVariant,
    )
    val backAndMenuHandler = LiveKeyHandler(onDrawerTabFocus, displayedChannels, playingChannel, overlayMode, showMultiViewPicker)
    val multiViewActive = multiViewChannels.value != null
    // True whenever any layer covers the picture. The alternates layer counts only when it has
    // entries, which matches the condition that draws it. The value feeds the player's preview
    // mode and hides the info banner.
    val panelOpen = overlayMode.value != LiveOverlayMode.Hidden || showGuide.value || qualityPickerFor.value != null ||
        (showAlternatesOverlay.value && channelAlternates.value.isNotEmpty()) || showMultiViewPicker.value

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .onPreviewKeyEvent { event ->
                // La multi-vue et son sélecteur gèrent leurs touches eux-mêmes.
                if (multiViewActive || showMultiViewPicker.value || showGuide.value) return@onPreviewKeyEvent false
                // The root preview handler sees keys before its children. The second handler runs
                // only if the first did not consume the key, since `||` short-circuits. Returning
                // false in the guide or multi-view lets the key reach their own handlers.
                rootKeyHandler(event) || backAndMenuHandler(event)
            },
    ) {
        // ── Image ───────────────────────────────────────────────────────────
        val current = playingChannel.value
        // The single player is not composed during multi-view, so only the multi-view panes play.
        if (current != null && !multiViewActive) {
            val variant = playingVariant.value ?: current
            // Example: with no override the variant's stream plays live. If an alternate was
            // chosen, the override equals that alternate's stream, which is also the variant's, so
            // it still counts as live. A replay URL differs from the variant's stream, so the
            // player treats it as non-live.
            val url = playingUrlOverride.value ?: variant.streamUrl
            // Une autre variante ou source reste du direct ; une URL de replay ne l'est pas.
            val isLiveUrl = playingUrlOverride.value == null || playingUrlOverride.value == variant.streamUrl
            // The player callbacks drive the panels: Back opens the quick list, left opens
            // categories, right opens sources only when any exist, and OK opens the current URL in
            // the full player.
            TvPlayerScreen(
                streamUrl = url,
                channelId = current.localId,
                channelName = current.name,
                isLiveStream = isLiveUrl,
                isPreview = panelOpen,
                playerModifier = Modifier.fillMaxSize(),
                onBackClick = { overlayMode.value = LiveOverlayMode.Channels },
                onToggleFullscreen = { onPlayChannel(url) },
                onDpadLeft = { overlayMode.value = LiveOverlayMode.Categories },
                onDpadRight = { if (channelAlternates.value.isNotEmpty()) showAlternatesOverlay.value = true },
                onControlsVisibleChange = { playerCapturingDpad.value = it },
                model = playerViewModel,
            )
        }

        if (showLiveInfo.value && current != null && !panelOpen) {
            LiveInfoBanner(
                channel = current,
                program = viewModel.getCurrentProgram(current.id ?: "", current.name),
                nowMs = liveInfoNowMs.value,
                formatter = formatter,
                modifier = Modifier.align(Alignment.BottomCenter),
            )
        }

        // ── Panneau des catégories ──────────────────────────────────────────
        if (overlayMode.value == LiveOverlayMode.Categories && !showGuide.value && !multiViewActive) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Brush.horizontalGradient(listOf(Color.Black.copy(alpha = 0.95f), Color.Black.copy(alpha = 0.55f))))
                    .padding(24.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                Column(Modifier.width(260.dp).fillMaxHeight()) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(bottom = 12.dp)) {
                        // Opens the full-screen guide. The guide effect above then resets its
                        // filter and focus.
                        Button(onClick = { showGuide.value = true }, content = ComposableSingletonsTvLiveTvScreen.lambda1)
                        // Multi-view is offered only when the category has at least two channels
                        // to combine.
                        if (displayedChannels.size >= 2) {
                            Button(onClick = openMultiView) { Text(stringResource(R.string.multiview)) }
                        }
                    }
                    // Keyed on onTabContentFocus, so the handler is rebuilt only when that
                    // callback changes. The channels request writes to a remembered State, which
                    // stays valid across recompositions.
                    val rowKeys = remember(onTabContentFocus) {
                        CategoryRowKeyHandler(
                            onRequestChannelsFocus = { pendingChannelsFocus.value = true },
                            onRequestSidebarFocus = onTabContentFocus,
                        )
                    }
                    LazyColumn(
                        state = categoriesListState,
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                        modifier = Modifier.fillMaxHeight().onPreviewKeyEvent(rowKeys),
                    ) {
                        // Categories are their own keys, so names must be unique: LazyColumn
                        // throws on duplicate keys.
                        items(
                            count = categories.size,
                            key = KeyLambda({ it }, categories),
                            contentType = ContentTypeLambda(NullKeyLambda, categories),
                        ) { index ->
                            CategoryListItem(
                                items = categories,
                                index = index,
                                selectedCategory = selectedCategory,
                                categoryFocusTargetIndex = categoryFocusTargetIndex,
                                focusRequester = categoriesFocusRequester,
                                onPrefetch = viewModel::prefetchCategory,
                                categories = categories,
                                onSelect = { cat ->
                                    hasSelectedCategory.value = true
                                    viewModel.selectCategory(cat)
                                    pendingChannelsFocus.value = true
                                },
                            )
                        }
                    }
                }
                Column(Modifier.width(400.dp).fillMaxHeight()) {
                    Text(
                        translateCategoryLabel(selectedCategory),
                        style = MaterialTheme.typography.titleMedium,
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(bottom = 12.dp),
                    )
                    // hasFocus is true while any row inside the column holds focus.
                    // channelsFocusEffect reads this flag.
                    LazyColumn(
                        state = channelsListState,
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                        modifier = Modifier.fillMaxHeight().onFocusChanged { channelsFocused.value = it.hasFocus },
                    ) {
                        // The item factory is built once per list content pass and invoked for
                        // each index with the item scope.
                        val columnItem = ChannelsColumnItem(
                            displayedChannels, playing?.id, channelFocusTargetIndex, focusVersChaine.value,
                            { focusVersChaine.value = null }, displayedChannels, categoriesFocusRequester,
                            channelsFocusRequester, { focusedChannel.value = it }, onChannelClick,
                            viewModel::togglePersonalList, selectedCategory, scope, viewModel::toggleFavorite,
                            favoritesLabel,
                        )
                        // Rows are keyed by localId, which must therefore be unique among the
                        // displayed channels.
                        items(
                            count = displayedChannels.size,
                            key = ChannelsItemKey({ _, ch -> (ch as PlaylistItem).localId }, displayedChannels),
                            contentType = ChannelsItemContentType(displayedChannels),
                        ) { index -> columnItem(this, index) }
                    }
                }
                // The EPG follows the row under focus, otherwise the playing channel, otherwise
                // the first channel. It is null only for an empty list, and then no EPG column is
                // composed.
                val epgChannel = focusedChannel.value ?: playing ?: displayedChannels.firstOrNull()
                if (epgChannel != null) {
                    // Deux heures en arrière, douze en avant : de quoi rejouer et programmer.
                    val rows = remember(epgChannel, epgData, now) {
                        // Example: at now = 10:00 the column keeps programs ending after 08:00 and
                        // starting before 22:00. distinctBy then drops repeats that share a
                        // channel id and start time.
                        viewModel.getProgramsForChannel(epgChannel)
                            .filter { it.stop > now - 2 * 60 * 60 * 1000L && it.start < now + 12 * 60 * 60 * 1000L }
                            .distinctBy { "${it.channelId}-${it.start}" }
                    }
                    // Index of the program airing now. When none is airing it falls back to 0, the
                    // top row.
                    val nowIndex = rows.indexOfFirst { it.start <= now && it.stop > now }.coerceAtLeast(0)
                    // Scrolls to the current program whenever the row list changes, such as on a
                    // new channel or new EPG data.
                    LaunchedEffect(rows) { EpgScrollToNow(rows, epgListState, nowIndex)() }
                    Column(Modifier.weight(1f).fillMaxHeight()) {
                        Text(
                            epgChannel.name,
                            style = MaterialTheme.typography.titleMedium,
                            color = Color.White,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.padding(bottom = 12.dp),
                        )
                        // The message sits above an empty list. The LazyColumn is still composed.
                        if (rows.isEmpty()) {
                            Text(
                                stringResource(com.jalranor.powtv_mobile.core.R.string.epg_unavailable),
                                color = Color.White.copy(alpha = 0.7f),
                            )
                        }
                        LazyColumn(state = epgListState, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            val programItem = EpgColumnItemContent(rows, now, epgChannel, rows, onProgramSelected, formatter, scheduledKeys)
                            items(
                                count = rows.size,
                                key = EpgItemKey({ _, p: EpgProgram -> EpgProgramKey(p) }, rows),
                                contentType = EpgItemContentType(rows),
                            ) { index -> programItem(this, index) }
                        }
                    }
                }
            }
        }

        // ── Liste rapide des chaînes ────────────────────────────────────────
        if (overlayMode.value == LiveOverlayMode.Channels && !showGuide.value && !multiViewActive) {
            // The quick list takes D-pad keys through its own preview handler before its rows see
            // them.
            val dpadKeys = LiveDpadKeyHandler(onDrawerTabFocus, overlayMode, playingChannel)
            Column(
                modifier = Modifier
                    .width(420.dp)
                    .fillMaxHeight()
                    .background(Color.Black.copy(alpha = 0.85f))
                    .padding(20.dp)
                    .onPreviewKeyEvent(dpadKeys),
            ) {
                Text(
                    translateCategoryLabel(selectedCategory),
                    style = MaterialTheme.typography.titleMedium,
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(bottom = 12.dp),
                )
                LazyColumn(state = quickListState, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    items(
                        count = displayedChannels.size,
                        key = IndexedItemKeyLambda({ _, ch -> (ch as PlaylistItem).localId }, displayedChannels),
                        contentType = IndexedItemContentTypeLambda(displayedChannels),
                    ) { index ->
                        QuickListItem(
                            displayedChannels[index], index, quickListFocusRequester, displayedChannels, playingChannel,
                            quickListFocusTargetIndex, playingUrlOverride, overlayMode, showGuide, showAlternatesOverlay,
                            qualityPickerFor, playingVariant,
                        )
                    }
                }
            }
        }

        // ── Guide plein écran ───────────────────────────────────────────────
        if (showGuide.value && !multiViewActive) {
            // Only the favourites filter swaps in the favourites list. Any other filter shows the
            // displayed channels of the selected category. Either list is capped at
            // GUIDE_CHANNEL_LIMIT, which is 60.
            val guideChannels = (if (guideFilter.value == favoritesLabel) favoriteChannelsState.value else displayedChannels)
                .take(GUIDE_CHANNEL_LIMIT)
            // Remembered once. It captures the showGuide State, which stays valid across
            // recompositions.
            val backKeys = remember { BackKeyGuideHandler(showGuide) }
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.96f))
                    .padding(24.dp)
                    .onPreviewKeyEvent(backKeys),
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), modifier = Modifier.padding(bottom = 16.dp)) {
                    // The first tab carries guideFocusRequester, so it is where focus lands when
                    // the guide opens.
                    Button(
                        onClick = { guideTab.value = 0 },
                        modifier = Modifier.focusRequester(guideFocusRequester),
                        colors = guideTabColors(guideTab.value == 0),
                        content = ComposableSingletonsTvLiveTvScreen.lambda3,
                    )
                    Button(
                        onClick = { guideTab.value = 1 },
                        colors = guideTabColors(guideTab.value == 1),
                        content = ComposableSingletonsTvLiveTvScreen.lambda4,
                    )
                    Spacer(Modifier.weight(1f))
                    // Closing only flips showGuide. The category panel comes back if it was the
                    // active overlay.
                    Button(onClick = { showGuide.value = false }, content = ComposableSingletonsTvLiveTvScreen.lambda2)
                }
                Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    LazyColumn(Modifier.width(240.dp).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // Selecting a category here also updates guideFilter, and calls
                        // selectCategory so the channel lists follow.
                        val tabItem = CategoryTabItem(categories, categories, guideFilter, favoritesLabel, viewModel::selectCategory)
                        items(
                            count = categories.size,
                            key = CategoryItemKey({ _, c -> c }, categories),
                            contentType = CategoryNoContentType(categories),
                        ) { index -> tabItem(this, index) }
                    }
                    LazyColumn(Modifier.weight(1f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(18.dp)) {
                        val rowItem = ItemsIndexedItemContent(
                            guideChannels, viewModel::getProgramsForChannel, now, guideChannels, guideTab,
                            onToggleReminder, onPlayReplay, formatter, scheduledKeys, reminderKeys,
                        )
                        items(
                            count = guideChannels.size,
                            key = ItemsIndexedKeyLambda({ _, ch -> ch.localId }, guideChannels),
                            contentType = ItemsIndexedContentTypeLambda(guideChannels),
                        ) { index -> rowItem.invoke(this, index) }
                    }
                }
            }
        }

        // ── Choix de la qualité ─────────────────────────────────────────────
        val pickerChannel = qualityPickerFor.value
        if (pickerChannel != null) {
            // Besides closing the picker, dismissing aims the channels column back at the picker's
            // channel through focusVersChaine.
            val dismiss = {
                qualityPickerFor.value = null
                focusVersChaine.value = pickerChannel.localId
            }
            // Keyed on the channel, so focus moves to the first variant each time the picker opens
            // for a channel.
            LaunchedEffect(pickerChannel) { requestQualityFocus(qualityFirstFocus) }
            LivePickerPanel(
                title = pickerChannel.name,
                keyHandler = QualityBackKeyHandler(dismiss),
            ) {
                // One button per variant, with the first one focusable by request. Picking a
                // variant makes the picker's channel the playing one, hides every panel, and sets
                // the override only for a non-best variant.
                grouped.value.variantsOf(pickerChannel).forEachIndexed { index, variant ->
                    Button(
                        onClick = {
                            playingChannel.value = pickerChannel
                            playingVariant.value = variant
                            // La meilleure variante joue son propre flux ; une autre passe en URL forcée,
                            // si bien qu'un nouvel appui sur la chaîne rouvre ce choix.
                            playingUrlOverride.value = if (variant.localId == pickerChannel.localId) null else variant.streamUrl
                            qualityPickerFor.value = null
                            overlayMode.value = LiveOverlayMode.Hidden
                        },
                        modifier = Modifier.fillMaxWidth().then(if (index == 0) Modifier.focusRequester(qualityFirstFocus) else Modifier),
                        content = { VariantButtonContent(variant)(this) },
                    )
                }
            }
        }

        // ── Sources alternatives (autres playlists) ─────────────────────────
        if (showAlternatesOverlay.value && channelAlternates.value.isNotEmpty() && current != null) {
            // Dismissing only hides the overlay. The loaded alternates are kept for the next right
            // press.
            val dismiss = { showAlternatesOverlay.value = false }
            // LaunchedEffect(Unit) runs each time the overlay enters composition, so every opening
            // focuses the first source.
            LaunchedEffect(Unit) { requestAlternatesFocus(alternatesFirstFocus) }
            LivePickerPanel(
                title = stringResource(com.jalranor.powtv_mobile.core.R.string.other_sources),
                keyHandler = AlternatesBackKeyHandler(dismiss),
            ) {
                // Picking a source keeps playingChannel and sets both the variant and the override
                // to the source. The URLs then match, so the stream still plays as live.
                channelAlternates.value.forEachIndexed { index, alternate ->
                    Button(
                        onClick = {
                            playingVariant.value = alternate.item
                            playingUrlOverride.value = alternate.item.streamUrl
                            showAlternatesOverlay.value = false
                            overlayMode.value = LiveOverlayMode.Hidden
                        },
                        modifier = Modifier.fillMaxWidth().then(if (index == 0) Modifier.focusRequester(alternatesFirstFocus) else Modifier),
                        content = { AlternatesRowContent(alternate)(this) },
                    )
                }
            }
        }

        // ── Multi-vue ───────────────────────────────────────────────────────
        val mvChannels = multiViewChannels.value
        if (mvChannels != null) {
            // Promoting a pane makes it the playing channel with no variant override and leaves
            // multi-view. Replacing remembers the pane and opens the builder in single mode.
            TvMultiViewScreen(
                channels = mvChannels,
                onExit = { multiViewChannels.value = null },
                onPromote = { ch ->
                    playingChannel.value = ch
                    playingVariant.value = ch
                    playingUrlOverride.value = null
                    multiViewChannels.value = null
                },
                onReplace = { ch ->
                    multiViewReplace.value = ch
                    showMultiViewPicker.value = true
                },
                model = playerViewModel,
            )
        }
        if (showMultiViewPicker.value) {
            // When a pane is being replaced, the builder runs in single mode. onLaunch then swaps
            // the pane with the same localId for the first picked channel, in the same position.
            // first() throws on an empty pick list, so that mode needs at least one pick.
            val replacing = multiViewReplace.value
            // Labels are computed once per composition, so the builder's labelFor is a map lookup.
            // Any category missing from the map falls back to its raw name.
            val categoryLabels = categories.associateWith { translateCategoryLabel(it) }
            TvMultiViewBuilder(
                categories = categories,
                labelFor = { categoryLabels[it] ?: it },
                initialItem = playingChannel.value,
                initialCategory = selectedCategory,
                fetchChannels = { cat -> representativeChannels(FetchCategoryChannels(viewModel)(cat)) },
                single = replacing != null,
                epgNow = { ch -> viewModel.getCurrentProgram(ch.id ?: "", ch.name)?.title },
                onLaunch = { picked ->
                    val panes = multiViewChannels.value
                    multiViewChannels.value = if (replacing != null && panes != null) {
                        // Remplace le volet choisi par la chaîne prise, à la même place.
                        panes.map { if (it.localId == replacing.localId) picked.first() else it }
                    } else {
                        // In normal mode the picked channels become the panes, in the order they
                        // were picked.
                        picked
                    }
                    multiViewReplace.value = null
                    showMultiViewPicker.value = false
                },
                onDismiss = {
                    multiViewReplace.value = null
                    showMultiViewPicker.value = false
                },
            )
        }
    }
}

/** Libellé affiché d'une catégorie (les catégories techniques sont traduites). */
@Composable
private fun translateCategoryLabel(category: String): String =
    com.jalranor.powtv_mobile.tv.ui.screens.movies.translateCategoryTv(category)

/**
 * The selected tab uses the primary color. Unselected tabs use a fixed color, and any focused tab
 * switches to primary with onPrimary text.
 */
@Composable
private fun guideTabColors(selected: Boolean) = ButtonDefaults.colors(
    containerColor = if (selected) MaterialTheme.colorScheme.primary else Color(0x22FFFFFF),
    contentColor = Color.White,
    focusedContainerColor = MaterialTheme.colorScheme.primary,
    focusedContentColor = MaterialTheme.colorScheme.onPrimary,
)

/** Panneau centré d'un choix (qualité, sources) ; [keyHandler] le ferme sur Retour. */
@Composable
private fun LivePickerPanel(
    title: String,
    keyHandler: (androidx.compose.ui.input.key.KeyEvent) -> Boolean,
    content: @Composable () -> Unit,
) {
    // The scrim fills the screen, and its preview handler sees keys before the buttons inside, so
    // Back can close the panel from any row.
    Box(
        modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)).onPreviewKeyEvent(keyHandler),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier
                .width(520.dp)
                .background(Color(0xF0141418), RoundedCornerShape(16.dp))
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text(title, color = Color.White, fontSize = 19.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 8.dp))
            content()
        }
    }
}

/** Bandeau du zapping : chaîne, programme en cours avec sa progression, heure. */
@Composable
private fun LiveInfoBanner(
    channel: PlaylistItem,
    program: EpgProgram?,
    nowMs: Long,
    formatter: DateTimeFormatter,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.9f))))
            .padding(horizontal = 48.dp, vertical = 28.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(channel.name, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            // The clock shows nowMs, which is the ticking value passed in, not a time read here.
            Text(formatter.format(Instant.ofEpochMilli(nowMs)), color = Color.White.copy(alpha = 0.8f), fontSize = 18.sp)
        }
        // The program line and its progress bar are composed only when a current program is known.
        if (program != null) {
            Text(
                "${formatter.format(Instant.ofEpochMilli(program.start))} - ${formatter.format(Instant.ofEpochMilli(program.stop))}  ${program.title}",
                color = Color.White.copy(alpha = 0.85f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(top = 6.dp),
            )
            // A 4 dp track across the banner's width. The inner box fills part of it.
            Box(
                Modifier
                    .padding(top = 10.dp)
                    .fillMaxWidth()
                    .height(4.dp)
                    .background(Color.White.copy(alpha = 0.2f), RoundedCornerShape(2.dp)),
            ) {
                // fillMaxWidth takes a fraction, so a progress of 0.25 fills a quarter of the
                // track.
                Box(
                    Modifier
                        .fillMaxWidth(program.progress)
                        .fillMaxHeight()
                        .background(Color(0xFFE50914), RoundedCornerShape(2.dp)),
                )
            }
        }
    }
}
