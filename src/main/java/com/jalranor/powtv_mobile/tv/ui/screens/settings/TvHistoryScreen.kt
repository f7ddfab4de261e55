/*
 * Renders the TV watch-history screen: a title row with a Clear all button, four category filter
 * tabs, and a five-column grid of history entries, a loading logo, or an empty state. Data comes
 * from HistoryViewModel flows collected as Compose state. The list is deduplicated before it is
 * shown, tabs call setFilter, and the confirm button of the clear-all dialog calls
 * clearAllHistory. Two FocusRequesters, one on the first tab and one on the Clear all button, let
 * an effect put D-pad focus back on a visible control after the dialog closes.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.History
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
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
import com.jalranor.powtv_mobile.tv.ui.screens.login.PowtvScanLogo
import com.jalranor.powtv_mobile.ui.viewmodel.HistoryViewModel

import kotlinx.coroutines.delay

@Composable
fun TvHistoryScreen(
    onPlay: (contentId: String, offset: Int, type: StreamType) -> Unit,
    model: HistoryViewModel = hiltViewModel(),
) {
    val rawItems by model.historyItems.collectAsState()
    // distinctBy keeps the first entry for each localId. The grid below keys items by localId, and
    // a lazy grid throws on duplicate keys, so this step must stay. Keying remember on rawItems
    // recomputes the list only when the collected list changes.
    val items = remember(rawItems) { rawItems.distinctBy { it.localId } }
    // The effect below restarts only when showClearAllDialog changes. Reading currentItems lets it
    // see the list as it is after clearing, not the list captured when the effect started.
    val currentItems by rememberUpdatedState(items)
    val loading by model.loading.collectAsState()
    val selectedType by model.selectedType.collectAsState()
    var showClearAllDialog by remember { mutableStateOf(false) }

    val focusRequester = remember { FocusRequester() }
    val itemFocusRequester = remember { FocusRequester() }
    // Separates a real dialog close from the first composition. At first composition
    // showClearAllDialog is also false, so without this flag the effect would move focus as soon
    // as the screen opens.
    var dialogWasShown by remember { mutableStateOf(false) }

    // Restore focus once the clear-all dialog has been closed
    LaunchedEffect(showClearAllDialog) {
        if (showClearAllDialog) {
            dialogWasShown = true
        } else if (dialogWasShown) {
            dialogWasShown = false
            // The 120 ms wait gives the dialog time to leave composition before focus is
            // requested. runCatching absorbs the exception requestFocus throws when its requester
            // is not attached to any node.
            delay(120)
            runCatching {
                // After a successful clear the list is empty, so the Clear all button is gone and
                // focus goes to the first filter tab. Otherwise it returns to the Clear all
                // button, which holds itemFocusRequester.
                if (currentItems.isEmpty()) focusRequester.requestFocus()
                else itemFocusRequester.requestFocus()
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(BgDeep),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 6.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                stringResource(R.string.history),
                color = TextPrimary,
                fontSize = 28.sp,
                fontWeight = FontWeight.Black,
            )

            // The button, and so itemFocusRequester, is composed only while there is at least one
            // item. The focus-restore effect depends on this.
            if (items.isNotEmpty()) {
                Button(
                    onClick = { showClearAllDialog = true },
                    modifier = Modifier.focusRequester(itemFocusRequester),
                    colors = ButtonDefaults.colors(
                        containerColor = AccentRed.copy(alpha = 0.15f),
                        contentColor = AccentRed,
                        focusedContainerColor = AccentRed,
                        focusedContentColor = TextPrimary,
                    ),
                    shape = ButtonDefaults.shape(RoundedCornerShape(50.dp)),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                ) {
                    Text(stringResource(R.string.clear_all), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                }
            }
        }

        Box(
            modifier = Modifier
                .width(40.dp)
                .height(2.dp)
                .background(
                    Brush.horizontalGradient(listOf(AccentRed, Color.Transparent)),
                    shape = RoundedCornerShape(50),
                ),
        )

        Spacer(Modifier.height(16.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The null entry is the "all" tab. It counts as selected when selectedType is null.
            val filters = listOf(
                Triple(null, stringResource(R.string.all_categories), Icons.Default.Apps),
                Triple(StreamType.LIVE, stringResource(R.string.channels), Icons.Default.LiveTv),
                Triple(StreamType.MOVIE, stringResource(R.string.movies_title), Icons.Default.Movie),
                Triple(StreamType.SERIES, stringResource(R.string.series_title), Icons.Default.Tv),
            )

            filters.forEachIndexed { index, (type, name, icon) ->
                val isSelected = selectedType == type
                // Remembering the lambda per model and type keeps its identity stable across
                // recompositions, so FilterTab is not recomposed just because a new lambda was
                // created.
                val onFilterClick = remember(model, type) { { model.setFilter(type) } }
                // Only the tab at index 0 gets focusRequester, the fallback focus target when the
                // list is empty.
                FilterTab(
                    label = name,
                    isSelected = isSelected,
                    onClick = onFilterClick,
                    icon = icon,
                    modifier = if (index == 0) Modifier.focusRequester(focusRequester) else Modifier,
                )
            }
        }

        Spacer(Modifier.height(20.dp))

        // Branch order matters: loading wins over an empty list, so the empty state is not shown
        // while data is still loading.
        when {
            loading -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                PowtvScanLogo()
            }
            items.isEmpty() -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                PremiumEmptyState(
                    icon = Icons.Default.History,
                    title = stringResource(R.string.no_history),
                    subtitle = stringResource(R.string.watch_content_to_appear),
                )
            }
            else -> {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(5),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 12.dp, top = 12.dp, end = 12.dp, bottom = 32.dp),
                    verticalArrangement = Arrangement.spacedBy(20.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    // Index of the first item in the last grid row
                    val lastRowStart = when {
                        // Gives the index of the first item in the last grid row of five. For 12
                        // items, 12 % 5 = 2, so it returns 10. For 10 items it returns 5, and for
                        // 3 items it returns 0. An empty list never reaches this point, because
                        // the branch above handles it.
                        items.size % 5 == 0 -> items.size - 5
                        else -> items.size - (items.size % 5)
                    }
                    // Keys use localId, which is unique after distinctBy. Each cell gets its
                    // index, the whole list and lastRowStart rather than just its own entry.
                    itemsIndexed(items, key = { _, item -> item.localId }) { index, entry ->
                        PlaylistGridItem(
                            index = index,
                            items = items,
                            lastRowStart = lastRowStart,
                            onPlay = onPlay,
                        )
                    }
                }
            }
        }
    }

    // The dialog is composed outside the Column so it overlays the whole screen. Confirming clears
    // history and closes the dialog in one click, and setting the flag to false starts the
    // focus-restore effect.
    if (showClearAllDialog) {
        AlertDialog(
            onDismissRequest = { showClearAllDialog = false },
            confirmButton = {
                TvDialogButton(
                    text = stringResource(R.string.clear),
                    onClick = { model.clearAllHistory(); showClearAllDialog = false },
                    isDestructive = true,
                )
            },
            dismissButton = {
                TvDialogButton(
                    text = stringResource(R.string.cancel),
                    onClick = { showClearAllDialog = false },
                )
            },
            title = { Text(stringResource(R.string.clear_history_all_q)) },
            text = { Text(stringResource(R.string.clear_history_all_desc)) },
            containerColor = Color(0xFF1A1A1A),
            titleContentColor = TextPrimary,
            textContentColor = TextSecondary,
        )
    }
}

/**
 * A pill-shaped filter button whose look depends on two separate states: focus, which it tracks
 * itself, and selection, which the caller passes in.
 */
@Composable
fun FilterTab(
    label: String,
    isSelected: Boolean,
    onClick: () -> Unit,
    icon: ImageVector? = null,
    modifier: Modifier = Modifier,
) {
    // Updated by onFocusChanged below. It drives both the border and its colour, since the
    // button's own focus state is not exposed here.
    var focused by remember { mutableStateOf(false) }
    // Focused tabs get a 2 dp white border. Selected tabs that are not focused get no border,
    // since their red fill already marks them. All other tabs get a 0.5 dp SurfaceBorder outline.
    val borderWidth = when {
        focused -> 2.dp
        isSelected -> 0.dp
        else -> 0.5.dp
    }
    // Both scales are set to 1f, so the tab keeps its size when focused or pressed. Focus is shown
    // only by the border and by the red focused container.
    Button(
        onClick = onClick,
        modifier = modifier
            .onFocusChanged { focused = it.isFocused }
            .border(
                width = borderWidth,
                color = if (focused) Color.White else SurfaceBorder,
                shape = RoundedCornerShape(50.dp),
            ),
        scale = ButtonDefaults.scale(
            focusedScale = 1f,
            pressedScale = 1f,
        ),
        colors = ButtonDefaults.colors(
            containerColor = if (isSelected) AccentRed else BgCard,
            contentColor = if (isSelected) TextPrimary else TextSecondary,
            focusedContainerColor = AccentRed,
            focusedContentColor = TextPrimary,
        ),
        shape = ButtonDefaults.shape(RoundedCornerShape(50.dp)),
        contentPadding = PaddingValues(horizontal = 18.dp, vertical = 10.dp),
    ) {
        FilterTabLabel(icon, label, isSelected)
    }
}

/**
 * Stacks a 96 dp circular tinted badge with a 44 dp icon, a bold title and a muted subtitle, all
 * centred horizontally.
 */
@Composable
fun PremiumEmptyState(icon: ImageVector, title: String, subtitle: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            modifier = Modifier
                .size(96.dp)
                .clip(CircleShape)
                .background(AccentRed.copy(alpha = 0.12f))
                .border(1.dp, AccentRed.copy(alpha = 0.35f), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // The null content description means screen readers skip the icon, which leaves the
            // title as the only spoken text.
            Icon(icon, null, tint = AccentRed, modifier = Modifier.size(44.dp))
        }
        Spacer(Modifier.height(20.dp))
        Text(title, color = TextPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        Text(subtitle, color = TextMuted, fontSize = 14.sp)
    }
}

/**
 * Colours are ARGB hex. The internal ones can be reused by other files in the module, while the
 * private ones stay local to this screen.
 */
private val BgDeep = Color(0xFF000000)
private val BgCard = Color(0xFF16161F)
internal val AccentRed = Color(0xFFE50914)
internal val TextPrimary = Color(0xFFFFFFFF)
internal val TextSecondary = Color(0xFFB3B3B3)
internal val TextMuted = Color(0xFF555565)
/**
 * An alpha byte of 0x33 makes this white about 20% opaque, so it shows as a faint outline on the
 * dark card colour.
 */
private val SurfaceBorder = Color(0x33FFFFFF)
