package com.jalranor.powtv_mobile.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Text

import com.jalranor.powtv_mobile.tv.ui.screens.livetv.translateCategoryTv

// Colori
private val BgRail     = Color(0xFF0B0B0B)
private val AccentRed  = Color(0xFFE50914)
private val TextPrimary = Color(0xFFFFFFFF)
private val TextMuted  = Color(0xFF8A8A8A)

private val CAT_WIDTH = 220.dp

/** Pannello categorie. */
@Composable
private fun CategoryRail(
    categories: List<String>,
    selected: String,
    onSelect: (String) -> Unit,
    onLeft: () -> Unit,
    requester: FocusRequester,
) {
    val listState = rememberLazyListState()

    // Scroll alla categoria selezionata al primo ingresso
    LaunchedEffect(Unit) {
        // The requester only works on a composed row, so a selected row far down must be scrolled
        // into view first.
        val idx = categories.indexOf(selected)
        // Index 0 is already at the top and -1 means not present, so neither scrolls. This runs
        // once on entry, so a later change of selected does not scroll.
        if (idx > 0) runCatching { listState.scrollToItem(idx) }
    }

    LazyColumn(
        state = listState,
        modifier = Modifier
            .width(CAT_WIDTH)
            .fillMaxHeight()
            .background(BgRail)
            .padding(vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // Indice della categoria selezionata, 0 se non presente
        val selectedIndex = categories.indexOf(selected).takeIf { it >= 0 } ?: 0
        // Keys are the category strings, so a duplicate name in categories makes LazyColumn throw;
        // names must be unique. With an empty list no row carries the requester.
        itemsIndexed(categories, key = { _, c -> c }) { index, category ->
            CategoryRow(
                label      = category,
                isSelected = category == selected,
                onClick    = { onSelect(category) },
                onRight    = onLeft,
                modifier   = Modifier.then(
                    // Assegna il requester alla categoria selezionata
                    if (index == selectedIndex) Modifier.focusRequester(requester)
                    else Modifier
                ),
            )
        }
    }
}

@Composable
private fun CategoryRow(
    label: String,
    isSelected: Boolean,
    onClick: () -> Unit,
    onRight: () -> Boolean,
    modifier: Modifier = Modifier,
) {
    var isFocused by remember { mutableStateOf(false) }

    Button(
        onClick  = onClick,
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp)
            .onFocusChanged { isFocused = it.isFocused }
            .onPreviewKeyEvent { event ->
                if (event.nativeKeyEvent.action == android.view.KeyEvent.ACTION_DOWN &&
                    event.nativeKeyEvent.keyCode == android.view.KeyEvent.KEYCODE_DPAD_RIGHT
                ) { onRight() } else false
            }
            .then(
                if (isSelected && !isFocused) Modifier.border(
                    width = 1.dp,
                    color = Color(0x33FFFFFF),
                    shape = RoundedCornerShape(8.dp),
                ) else Modifier
            ),
        scale = ButtonDefaults.scale(
            focusedScale = 1f,
        ),
        shape = ButtonDefaults.shape(shape = RoundedCornerShape(8.dp)),
        colors = ButtonDefaults.colors(
            containerColor        = Color.Transparent,
            contentColor          = if (isSelected) TextPrimary else TextMuted,
            focusedContainerColor = AccentRed,
            focusedContentColor   = Color.White,
        ),
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 7.dp),
    ) {
        // Traduce l'etichetta della categoria
        val displayLabel = translateCategoryTv(label)
        // Long translated labels stay on one line and end in an ellipsis within the rail width.
        Text(
            text     = displayLabel,
            fontSize = 13.sp,
            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
            maxLines   = 1,
            overflow   = TextOverflow.Ellipsis,
            modifier   = Modifier.fillMaxWidth(),
        )
    }
}
