/*
 * Shows the user's favorites as a TV screen with a title row, a type filter row and a five-column
 * poster grid that tells the caller which entry to play. State comes from FavoritesViewModel
 * flows: the list of favorites, a loading flag and the selected StreamType filter, which the
 * filter tabs change through setFilter. The "clear all" button opens a confirmation dialog that
 * calls clearAllFavorites. When the dialog closes, a LaunchedEffect moves D-pad focus back to the
 * clear button, or to the first filter tab if no favorites are left.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import android.view.KeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.ClearAll
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.tv.ui.components.TvDialogButton
import com.jalranor.powtv_mobile.tv.ui.components.TvPosterCard
import com.jalranor.powtv_mobile.tv.ui.screens.login.PowtvScanLogo
import com.jalranor.powtv_mobile.ui.viewmodel.FavoritesViewModel
import kotlinx.coroutines.delay

/**
 * Fixed palette shared by the header, the buttons and the dialog; the muted color is not used in
 * this function.
 */
private val FavBgDeep = Color(0xFF000000)
private val FavAccentRed = Color(0xFFE50914)
private val FavTextPrimary = Color.White
private val FavTextSecondary = Color(0xFFB3B3B3)
private val FavTextMuted = Color(0xFF555565)

// ── Ana ekran ────────────────────────────────────────────────────────────────
@Composable
fun TvFavoritesScreen(
    onPlay: (String, Int, StreamType) -> Unit,
    model: FavoritesViewModel = hiltViewModel()
) {
    val items by model.favoritesItems.collectAsState()
    // The grid keys items by localId, so repeated localIds collapse here to their first
    // occurrence; a repeated key in the lazy grid would fail at runtime.
    val distinctItems = remember(items) { items.distinctBy { it.localId } }
    // The effect below is keyed only on the dialog flag, so it reads the list through this holder
    // to see the list as it is after its wait, not as it was when the dialog closed.
    val latestItems by rememberUpdatedState(distinctItems)
    val loading by model.loading.collectAsState()
    val selectedType by model.selectedType.collectAsState()
    var showClearAllDialog by remember { mutableStateOf(false) }
    val firstFilterFocus = remember { FocusRequester() }
    val clearBtnFocus = remember { FocusRequester() }
    // Marks that the dialog has actually been open, so the first composition, where the flag
    // starts as false, does not steal focus.
    var dialogWasShown by remember { mutableStateOf(false) }

    LaunchedEffect(showClearAllDialog) {
        if (showClearAllDialog) {
            dialogWasShown = true
        } else if (dialogWasShown) {
            dialogWasShown = false
            // Waits before choosing a target, so the check reads the list after a possible clear
            // rather than the list from the moment the dialog closed.
            delay(120)
            // Dialog kapandıktan sonra odağı geri taşı:
            // - Favori kalmadıysa filtre satırına git
            // - Hâlâ favori varsa "Tümünü Sil" butonu duruyordur, oraya odaklan
            if (latestItems.isEmpty()) {
                // The focus request is wrapped because requestFocus throws when its requester is
                // not attached to any composable at that moment.
                runCatching { firstFilterFocus.requestFocus() }
            } else {
                // This requester is attached only while the list is non-empty, which is the
                // condition checked just above.
                runCatching { clearBtnFocus.requestFocus() }
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(FavBgDeep)
            .padding(32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // ── Başlık satırı ──
        Row(
            modifier = Modifier.fillMaxWidth().padding(bottom = 6.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.my_favorites),
                color = FavTextPrimary,
                fontSize = 28.sp,
                fontWeight = FontWeight.Black
            )
            // The button exists only with at least one favorite, so clearBtnFocus can be detached;
            // the focus code guards for this.
            if (distinctItems.isNotEmpty()) {
                Button(
                    onClick = { showClearAllDialog = true },
                    modifier = Modifier.focusRequester(clearBtnFocus),
                    shape = ButtonDefaults.shape(shape = RoundedCornerShape(50.dp)),
                    colors = ButtonDefaults.colors(
                        containerColor = FavAccentRed.copy(alpha = 0.15f),
                        contentColor = FavAccentRed,
                        focusedContainerColor = FavAccentRed,
                        focusedContentColor = FavTextPrimary
                    ),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)
                ) {
                    Icon(Icons.Default.ClearAll, null, Modifier.size(16.dp))
                    Spacer(Modifier.width(8.dp))
                    Text(stringResource(R.string.clear_all), fontWeight = FontWeight.Bold, fontSize = 12.sp)
                }
            }
        }
        Box(
            modifier = Modifier
                .width(40.dp).height(2.dp)
                .background(Brush.horizontalGradient(listOf(FavAccentRed, Color.Transparent)), RoundedCornerShape(50))
        )
        Spacer(Modifier.height(16.dp))

        // ── Kategori filtre satırı ──
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // A null type means no filter, and it is selected when the view model's selectedType
            // is null. Each tab is highlighted by comparing its type with the current selection.
            listOf(
                Triple(null, stringResource(R.string.all_categories), Icons.Default.Apps),
                Triple(StreamType.LIVE, stringResource(R.string.channels), Icons.Default.LiveTv),
                Triple(StreamType.MOVIE, stringResource(R.string.movies_title), Icons.Default.Movie),
                Triple(StreamType.SERIES, stringResource(R.string.series_title), Icons.Default.Tv)
            ).forEachIndexed { index, (type, label, icon) ->
                FilterTab(
                    label,
                    selectedType == type,
                    { model.setFilter(type) },
                    icon,
                    if (index == 0) Modifier.focusRequester(firstFilterFocus) else Modifier
                )
            }
        }

        Spacer(Modifier.height(20.dp))

        // ── İçerik ──
        if (loading) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                PowtvScanLogo()
            }
        } else if (distinctItems.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                PremiumEmptyState(
                    Icons.Default.FavoriteBorder,
                    stringResource(R.string.no_favorites_added),
                    stringResource(R.string.favorites_empty_subtitle)
                )
            }
        } else {
            // 5 sütunlu grid
            LazyVerticalGrid(
                columns = GridCells.Fixed(5),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(12.dp, 12.dp, 12.dp, 32.dp),
                verticalArrangement = Arrangement.spacedBy(24.dp),
                horizontalArrangement = Arrangement.spacedBy(20.dp)
            ) {
                // Son satırın dizin eşiğini önceden hesapla: grid 5 sütunlu,
                // kısmi son satır (örn. 7 item => 2nci satır, 2 öğeli) varsa eşik kayar
                val lastRowStart = if (distinctItems.size % 5 == 0) distinctItems.size - 5
                else distinctItems.size - (distinctItems.size % 5)
                // Cards stay keyed by localId, so they keep their identity and state when the
                // filter or the list changes.
                itemsIndexed(distinctItems, key = { _, it -> it.localId }) { index, entry ->
                    TvPosterCard(
                        title = entry.name,
                        imageUrl = entry.logoUrl,
                        modifier = Modifier
                            .fillMaxWidth()
                            // Son satırdaki kartlarda aşağı tuşu tüketilir
                            .onPreviewKeyEvent { ev ->
                                ev.nativeKeyEvent.action == KeyEvent.ACTION_DOWN &&
                                    ev.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_DPAD_DOWN &&
                                    index >= lastRowStart
                            },
                        tmdbId = entry.tmdbId,
                        onClick = { onPlay(entry.streamUrl, entry.localId, entry.streamType) }
                    )
                }
            }
        }
    }

    // Tümünü Sil dialog
    if (showClearAllDialog) {
        // Every way out of the dialog (dismiss, cancel, confirm) sets the flag to false, which
        // starts the focus-restoring effect above.
        AlertDialog(
            onDismissRequest = { showClearAllDialog = false },
            confirmButton = {
                TvDialogButton(
                    stringResource(R.string.clear),
                    { model.clearAllFavorites(); showClearAllDialog = false },
                    isDestructive = true
                )
            },
            dismissButton = {
                TvDialogButton(
                    stringResource(R.string.cancel),
                    { showClearAllDialog = false }
                )
            },
            title = { Text(stringResource(R.string.clear_all_favorites_title), fontWeight = FontWeight.Bold) },
            text = { Text(stringResource(R.string.clear_all_favorites_message)) },
            containerColor = Color(0xFF1A1A1A),
            titleContentColor = FavTextPrimary,
            textContentColor = FavTextSecondary
        )
    }
}
