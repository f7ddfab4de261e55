/*
 * Draws a live TV guide as a full-screen EPG timeline, with a player laid over it either as a 16:9
 * preview box at the top right or as a full-screen view. Channel, category, EPG, recording and
 * reminder data come from LiveTvViewModel as Compose state. The local selectedChannel and
 * isFullscreen values decide which player mode is shown. Watching the channel already in preview
 * switches to full screen. The player's fullscreen toggle goes from full screen back to preview,
 * or from preview to closed. Sidebar visibility follows isFullscreen and is restored when the
 * guide leaves composition.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.guide

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.tv.ui.components.TvEpgTimeline
import com.jalranor.powtv_mobile.tv.ui.components.EpgPreviewEnd
import com.jalranor.powtv_mobile.tv.ui.components.EpgPreviewTop
import com.jalranor.powtv_mobile.tv.ui.components.EpgPreviewWidth
import com.jalranor.powtv_mobile.tv.ui.screens.player.TvPlayerScreen
import com.jalranor.powtv_mobile.ui.viewmodel.LiveTvViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.LiveTvViewModel.ScheduleToggleResult
import kotlinx.coroutines.launch

/**
 * Écran de guide TV avec layout EPG + aperçu synchronisé.
 * L'EPG multi-chaînes occupe toute la largeur, le lecteur vidéo s'affiche
 * en overlay PiP confiné à la zone aperçu (droite de l'écran).
 */
@Composable
fun TvGuideScreen(
    onPlayChannel: (PlaylistItem) -> Unit,
    onSidebarFocusChanged: (Boolean) -> Unit = {},
    viewModel: LiveTvViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val channels by viewModel.channels.collectAsState()
    val favoriteChannels by viewModel.favoriteChannels.collectAsState()
    val categories by viewModel.categories.collectAsState()
    val epgData by viewModel.epgData.collectAsState()
    val selectedCategory by viewModel.selectedCategory.collectAsState()
    // The empty list is the initial value until the flow emits, so the key sets below start empty.
    val scheduledRecordings by viewModel.scheduledRecordings.collectAsState(emptyList())
    val remindersVal by viewModel.reminders.collectAsState(emptyList())
    val scope = rememberCoroutineScope()
    // This label is both the first chip in categoryList and the marker that switches the list to
    // favorites. A literal "Favoris" category is dropped, and distinct() removes a duplicate if
    // the label equals a real category.
    val favoritesLabel = stringResource(R.string.favorites)

    // Ajouter category Favoris en tête
    val categoryList = remember(categories, favoritesLabel) {
        (listOf(favoritesLabel) + categories.filter { it != "Favoris" }).distinct()
    }

    // État de navigation
    var favoriteSelected by remember { mutableStateOf(false) }
    // Null means no player is composed; any channel shows the overlay in preview or full-screen
    // mode.
    var selectedChannel by remember { mutableStateOf<PlaylistItem?>(null) }
    // true = lecteur en plein écran (masque l'EPG), false = aperçu PiP à droite
    var isFullscreen by remember { mutableStateOf(false) }

    // Force recomposition du player au retour depuis fullscreen
    var playerRestartCount by remember { mutableStateOf(0) }

    // Sidebar rétractée en mode plein écran
    LaunchedEffect(isFullscreen) {
        // Runs on entry and on every change of isFullscreen, so the sidebar is shown in guide or
        // preview mode and hidden in full screen.
        onSidebarFocusChanged(!isFullscreen)
    }

    // Restaurer la sidebar quand on quitte le guide
    DisposableEffect(Unit) {
        // Keyed on Unit, so this runs only when the guide leaves composition. The sidebar comes
        // back even if the guide is left while in full screen.
        onDispose { onSidebarFocusChanged(true) }
    }

    // Intercepter BACK uniquement quand le panel aperçu est affiché (pas en fullscreen)
    val showPreview = selectedChannel != null && !isFullscreen
    // Back closes only the preview. With no channel selected, or in full screen, this handler is
    // disabled and does not consume the event.
    BackHandler(enabled = showPreview) { selectedChannel = null }

    // Choosing favorites never calls selectCategory, so the view model keeps its previous category
    // while favorites are shown.
    val displayedChannels = if (favoriteSelected) favoriteChannels else channels
    // Remembered once, so the timeline's current time stays fixed for as long as the guide stays
    // composed.
    val nowMs = remember { System.currentTimeMillis() }

    val scheduledKeys = remember(scheduledRecordings) {
        // Joins the stream URL and start time with a pipe; a recording starting at 3600000 on URL
        // u gives "u|3600000". Any lookup into this set must build the same string.
        scheduledRecordings.map { recording -> "${recording.streamUrl}|${recording.startMs}" }.toSet()
    }
    val reminderKeys = remember(remindersVal) {
        remindersVal.map { it.key }.toSet()
    }

    // Activer le paging paresseux des chaînes à l'entrée sur le guide
    LaunchedEffect(Unit) {
        // Paging is enabled once on entry; later pages come only through onLoadMore.
        viewModel.enableLazyPaging()
    }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        // === Couche EPG multi-chaînes (toujours visible, plein écran) ===
        TvEpgTimeline(
            categories = categoryList,
            selectedCategory = if (favoriteSelected) favoritesLabel else selectedCategory,
            onSelectCategory = { cat ->
                favoriteSelected = cat == favoritesLabel
                if (!favoriteSelected) viewModel.selectCategory(cat)
            },
            channels = displayedChannels,
            anchor = epgData,
            getPrograms = { ch ->
                viewModel.getProgramsForChannel(ch)
            },
            now = nowMs,
            scheduledKeys = scheduledKeys,
            reminderKeys = reminderKeys,
            onWatch = { channel ->
                if (selectedChannel?.localId == channel.localId) {
                    // Même chaîne → passer en plein écran immédiatement
                    isFullscreen = true
                } else {
                    // Changement de chaîne → reset plein écran, afficher aperçu
                    selectedChannel = channel
                    // A different channel always replaces the player and drops back to preview,
                    // even from full screen.
                    isFullscreen = false
                }
            },
            onReplay = { channel, _ ->
                onPlayChannel(channel)
            },
            onToggleRecord = { channel, program ->
                viewModel.toggleScheduleRecording(channel, program) { result ->
                    val message = when (result) {
                        is ScheduleToggleResult.Scheduled ->
                            "${context.getString(R.string.record_scheduled)} : ${program.title}"
                        is ScheduleToggleResult.Cancelled ->
                            "${context.getString(R.string.record_cancelled)} : ${program.title}"
                        is ScheduleToggleResult.Conflict ->
                            context.getString(R.string.record_conflict, result.conflictTitle)
                    }
                    // The message is chosen per result variant. Conflict uses a formatted string
                    // filled with the conflicting program's title instead of the program being
                    // toggled.
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                }
            },
            onToggleReminder = { channel, program ->
                scope.launch {
                    // Launched in the composition's scope, so the work is tied to this screen's
                    // lifetime.
                    viewModel.toggleReminder(channel, program)
                }
            },
            onLoadMore = {
                viewModel.loadMoreChannels()
            },
            initialIndex = playerRestartCount
        )

        // === Player overlay ===
        // Aperçu PiP : box confinée à la zone d'aperçu EPG (droite, 16:9).
        // Plein écran : occupe tout le viewport, masque l'EPG.
        selectedChannel?.let { channel ->
            val previewModifier = if (isFullscreen) {
                Modifier.fillMaxSize()
            } else {
                // The box size comes only from EpgPreviewWidth and the 16:9 ratio, so a width of
                // 320dp gives a height of 180dp, placed with the same top and end insets as the
                // timeline's preview area.
                Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = EpgPreviewTop, end = EpgPreviewEnd)
                    .width(EpgPreviewWidth)
                    .aspectRatio(16f / 9f)
                    .clip(RoundedCornerShape(12.dp))
            }
            // Preview mode passes true for both isPreview and autoHide; full screen passes false
            // for both, and the controls stay compact in either mode.
            TvPlayerScreen(
                streamUrl = channel.streamUrl,
                channelId = channel.localId,
                isPreview = !isFullscreen,
                autoHide = !isFullscreen,
                compactControls = true,
                playerModifier = previewModifier,
                onToggleFullscreen = {
                    if (isFullscreen) {
                        // Each exit from full screen bumps the counter passed to the timeline as
                        // initialIndex, so 0, 1, 2… gives the timeline a new value after every
                        // exit.
                        isFullscreen = false
                        // Incrémenter playerRestartCount pour forcer la recomposition
                        playerRestartCount++
                    } else {
                        // From preview this toggle closes the player instead of enlarging it. Full
                        // screen is reached only by watching the same channel again from the
                        // timeline.
                        selectedChannel = null // fermer player → garder EPG
                    }
                },
                onBackClick = {
                    selectedChannel = null
                    isFullscreen = false
                }
            )
        }
    }
}
