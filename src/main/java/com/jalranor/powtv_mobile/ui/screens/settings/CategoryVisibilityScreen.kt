/*
 * Builds a settings screen where the user shows, hides and drags to reorder a list of categories.
 * The screen reads a title key and the category list from a Hilt view model. It keeps an editable
 * copy of that list and hands both to CategoryVisibilityScreenContent inside a PremiumScreen.
 * DragDropList turns that content into a reorderable lazy list. It reports moves as index pairs
 * and switch flips as name and visibility pairs, and each entry is drawn with CategoryRow.
 * GlassTopBar and SelectAllChip render the back, save and show-all/hide-all controls, and only
 * forward clicks to caller-supplied callbacks.
 */
package com.jalranor.powtv_mobile.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.ui.components.PremiumScreen
import com.jalranor.powtv_mobile.ui.theme.glassCircle
import sh.calvin.reorderable.rememberReorderableLazyListState

@Composable
fun CategoryVisibilityScreen(
    navController: NavController,
    model: CategoryVisibilityViewModel = hiltViewModel()
) {
    // The title arrives as a key string and is mapped to a localized resource; any value other
    // than the three known keys falls back to R.string.categories.
    val title by model.title.collectAsState()
    val sTitle = stringResource(
        when (title) {
            "categories_live" -> R.string.categories_live
            "categories_movies" -> R.string.categories_movies
            "categories_series" -> R.string.categories_series
            else -> R.string.categories
        }
    )
    // Each new list emitted by the model restarts the LaunchedEffect below, because items is its
    // key.
    val items by model.items.collectAsState()
    // Working copy that the user edits. Visibility changes also go to the model at once; the order
    // is stored only when Save passes it to model.setOrder. The copy is held by remember, so it
    // lasts only while this screen stays composed.
    val localItems = remember {
        mutableStateListOf<CategoryVisibilityUi>()
    }
    // Seed the editable copy once the categories have loaded
    LaunchedEffect(items) {
        // Seeding happens only while the working copy is empty, so later emissions from the model
        // never overwrite the user's unsaved order. An empty first emission is skipped and seeding
        // waits for a non-empty one.
        if (localItems.isEmpty() && items.isNotEmpty()) {
            localItems.clear()
            localItems.addAll(items)
        }
    }
    // Visibility toggles reach the view model at once; the order is stored by the save button.
    PremiumScreen {
        // CategoryVisibilityScreenContent returns a function that is applied here to
        // PremiumScreen's content receiver.
        CategoryVisibilityScreenContent(sTitle, navController, model, localItems)(this)
    }
}

/**
 * dragHandleModifier is applied only to the 36dp handle box, so whatever drag gesture the caller
 * attaches there is confined to the handle. modifier styles the whole row.
 */
@Composable
internal fun CategoryRow(
    name: String,
    visible: Boolean,
    isDragging: Boolean,
    modifier: Modifier = Modifier,
    dragHandleModifier: Modifier,
    onVisibleChange: (Boolean) -> Unit
) {
    val shape = RoundedCornerShape(14.dp)
    Row(
        modifier = modifier.fillMaxWidth().graphicsLayer {
            shadowElevation = if (isDragging) 16f else 0f
            scaleX = if (isDragging) 1.03f else 1f
            scaleY = if (isDragging) 1.03f else 1f
        }.clip(shape).background(
            color = Color.White.copy(alpha = if (isDragging) 0.16f else 0.05f),
            shape = shape
        ).border(
            width = 0.6.dp,
            color = (if (isDragging) AccentRed.copy(alpha = 0.5f) else Color.White.copy(alpha = 0.1f)),
            shape = shape
        ).padding(horizontal = 10.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
        content = {
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                content = {
                    Box(
                        modifier = dragHandleModifier.size(36.dp),
                        contentAlignment = Alignment.Center,
                        content = {
                            Icon(
                                imageVector = Icons.Default.DragHandle,
                                contentDescription = stringResource(R.string.reorder),
                                tint = if (isDragging) TextPrimary else TextMuted
                            )
                        }
                    )
                    Text(
                        text = name,
                        color = if (visible) TextPrimary else TextSecond.copy(alpha = 0.5f),
                        fontWeight = if (visible) FontWeight.Medium else FontWeight.Normal,
                        fontSize = 15.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            )
            Switch(
                checked = visible,
                onCheckedChange = onVisibleChange,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Color.White,
                    checkedTrackColor = AccentRed,
                    checkedBorderColor = Color.Transparent,
                    uncheckedThumbColor = Color.White.copy(alpha = 0.9f),
                    uncheckedTrackColor = Color.White.copy(alpha = 0.12f),
                    uncheckedBorderColor = Color.White.copy(alpha = 0.2f)
                )
            )
        }
    )
}

@Composable
internal fun DragDropList(
    items: List<CategoryVisibilityUi>,
    onMove: (from: Int, to: Int) -> Unit,
    onToggle: (name: String, visible: Boolean) -> Unit
) {
    val listState = rememberLazyListState()
    // The library's from and to item infos are reduced to list indices. These count positions in
    // the deduplicated list built below, which can differ from positions in items. With items A,
    // B, A, C, the item C is at index 2 here but at index 3 in items.
    val reorderState = rememberReorderableLazyListState(listState) { from, to ->
        onMove(from.index, to.index)
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = listState,
        contentPadding = PaddingValues(horizontal = 18.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Item keys must be unique, so duplicate names are dropped
        val unique = items.distinctBy { it.name }
        // Each row is keyed by its name, so the keys stay stable while rows are reordered.
        items(
            unique.size,
            key = ItemKeyLambda({ _, item -> item.name }, unique),
            contentType = ItemTypeLambda(unique)
        ) { index ->
            ItemContentLambda(unique, reorderState, onToggle)(this, index)
        }
    }
}

@Composable
internal fun GlassTopBar(
    title: String,
    onBack: () -> Unit,
    onSave: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth().windowInsetsPadding(WindowInsets.statusBars).padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = {
            GlassIconButton(
                vector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(R.string.back),
                onClick = onBack
            )
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                color = TextPrimary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            GlassIconButton(
                vector = Icons.Default.Check,
                contentDescription = stringResource(R.string.save),
                tint = AccentRed,
                onClick = onSave
            )
        }
    )
}

@Composable
private fun GlassIconButton(
    vector: ImageVector,
    contentDescription: String,
    tint: Color = TextPrimary,
    onClick: () -> Unit
) {
    // The interaction source is remembered across recompositions. With indication set to null, a
    // tap gives no ripple or pressed highlight.
    val interaction = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier.size(42.dp).glassCircle().clickable(interactionSource = interaction, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center,
        content = {
            Icon(
                imageVector = vector,
                contentDescription = contentDescription,
                modifier = Modifier.size(20.dp),
                tint = tint
            )
        }
    )
}

/**
 * The chip only reports clicks. When anyVisible is true it shows the hide-all label with the
 * VisibilityOff icon, otherwise the show-all label with the Visibility icon.
 */
@Composable
internal fun SelectAllChip(
    anyVisible: Boolean,
    onClick: () -> Unit
) {
    // A 50 percent corner radius rounds both ends fully, which gives a pill shape at any width.
    val shape = RoundedCornerShape(50)
    val interaction = remember { MutableInteractionSource() }
    Row(
        modifier = Modifier.clip(shape).background(Color.White.copy(alpha = 0.07f), shape).border(0.6.dp, Color.White.copy(alpha = 0.12f), shape).clickable(interactionSource = interaction, indication = null, onClick = onClick).padding(horizontal = 14.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = {
            Icon(
                imageVector = if (anyVisible) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = AccentRed
            )
            Text(
                text = stringResource(if (anyVisible) R.string.hide_all else R.string.show_all),
                color = TextPrimary,
                fontWeight = FontWeight.SemiBold,
                fontSize = 13.sp,
                maxLines = 1
            )
        }
    )
}

/**
 * The colour is given as a packed Long value and is private to this file.
 */
private val BgDeep = Color(4278519047)
