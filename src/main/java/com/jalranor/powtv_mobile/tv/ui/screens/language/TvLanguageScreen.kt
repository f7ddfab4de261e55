/*
 * Renders a D-pad driven language picker: TvLanguageScreen holds the chosen tag and an expanded
 * flag, feeds them into LanguageRow for both the selector and each list entry, and passes the
 * final tag to the view model's confirm before calling the navigation callback. Focus is steered
 * by a FocusRequester on the selector, requested on first composition and again after every pick,
 * so navigation always resumes from the selector. LanguageRow and ContinueButton each keep their
 * own focus flag from onFocusChanged and derive border, colour and scale from it. The palette
 * values at the top are shared by these composables, and three of them are internal, so they are
 * visible across the module.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.language

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.Border
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Glow
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import com.jalranor.powtv_mobile.core.R
import com.jalranor.powtv_mobile.ui.viewmodel.LanguageSelectViewModel
import com.jalranor.powtv_mobile.util.AppLanguages

// Brand + neutral palette.
private val BgDeep = Color(0xFF0A0A0A)
/**
 * AccentRed is the focused container colour for rows, the start of the resting gradient on the
 * Continue button, and, at half alpha, its focus glow colour.
 */
internal val AccentRed = Color(0xFFE50914)
internal val TextPrimary = Color(0xFFFFFFFF)
/**
 * Used here only for the subtitle text.
 */
internal val TextMuted = Color(0xFF8A8A8A)
/**
 * Translucent white used for the resting border of non-compact rows and the outline of the
 * expanded list.
 */
private val Hairline = Color(0x1FFFFFFF)

/**
 * TV language-select screen. Shows the wordmark, title and subtitle, a
 * selector row that expands into a list of [AppLanguages.ALL], and a
 * Continue button that confirms the chosen tag through
 * [LanguageSelectViewModel] before calling [onContinue].
 *
 * The initial selection is the current app tag, unless it is "en", in which
 * case the system suggestion is used. Focus lands on the selector row first.
 */
@Composable
fun TvLanguageScreen(
    onContinue: () -> Unit,
    model: LanguageSelectViewModel = hiltViewModel(),
) {
    // rememberSaveable keeps the pick across configuration changes, while expanded below uses
    // plain remember and so comes back collapsed. For example, a current tag of "en" makes
    // takeUnless yield null, so the system suggestion is used, while a current tag of "de" is kept
    // as is.
    val selected = rememberSaveable {
        mutableStateOf(AppLanguages.currentTag().takeUnless { it == "en" } ?: AppLanguages.suggestedFromSystem())
    }
    val expanded = remember { mutableStateOf(false) }
    val selectorFocus = remember { FocusRequester() }
    val continueFocus = remember { FocusRequester() }

    // Land on the selector so D-pad focus has a real starting point.
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs once per entry into composition; runCatching swallows any
        // exception from requestFocus, such as one thrown when the requester is not attached, so a
        // failed request leaves the screen usable without initial focus.
        runCatching { selectorFocus.requestFocus() }
    }

    // Precondition: selected.value must equal the tag of some entry in AppLanguages.ALL, otherwise
    // first throws NoSuchElementException; this covers both the saved tag and the system
    // suggestion.
    val current = AppLanguages.ALL.first { it.tag == selected.value }

    // contentAlignment centres the main column on screen, while the wordmark Row overrides it with
    // its own TopCenter alignment.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(BgDeep),
        contentAlignment = Alignment.Center,
    ) {
        // Compact wordmark pinned near the top.
        Row(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = 56.dp),
            verticalAlignment = Alignment.Bottom,
        ) {
            // The wordmark is split into two Texts so the trailing dot can be drawn in AccentRed;
            // the Row's Bottom alignment keeps both on a shared baseline area.
            Text(
                text = "powtv",
                color = TextPrimary,
                fontSize = 26.sp,
                fontWeight = FontWeight.ExtraBold,
                letterSpacing = (-0.5).sp,
            )
            Text(
                text = ".",
                color = AccentRed,
                fontSize = 26.sp,
                fontWeight = FontWeight.ExtraBold,
            )
        }

        // widthIn caps the column at 560dp, so fillMaxWidth on the rows and button below resolves
        // to at most that width.
        Column(
            modifier = Modifier
                .widthIn(max = 560.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            Text(
                text = stringResource(R.string.language_select_title),
                color = TextPrimary,
                fontSize = 34.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = (-0.5).sp,
            )
            Spacer(Modifier.height(10.dp))
            Text(
                text = stringResource(R.string.language_select_subtitle),
                color = TextMuted,
                fontSize = 15.sp,
            )
            Spacer(Modifier.height(40.dp))

            // One row serves as both the current-value display and the
            // selector toggle: clicking it expands the picker list.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .focusGroup(),
                verticalArrangement = Arrangement.Top,
            ) {
                // Focus requests from the LaunchedEffect and from each list pick target this row;
                // clicking it toggles expanded, which also flips the trailing arrow.
                LanguageRow(
                    label = "${current.flag}  ${current.nativeName}",
                    onClick = { expanded.value = !expanded.value },
                    modifier = Modifier.focusRequester(selectorFocus),
                    trailing = if (expanded.value) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                )

                // The list exists in composition only while expanded, so collapsing removes its
                // rows from focus traversal entirely.
                if (expanded.value) {
                    Spacer(Modifier.height(8.dp))
                    // Created inside the if block, so the scroll position is discarded each time
                    // the list collapses and starts at the top on the next expand.
                    val listState = rememberLazyListState()
                    // heightIn caps the list at 260dp, so when the entries need more height they
                    // scroll inside the rounded container instead of pushing the Continue button
                    // down.
                    LazyColumn(
                        state = listState,
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                        contentPadding = PaddingValues(6.dp),
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(max = 260.dp)
                            .clip(RoundedCornerShape(14.dp))
                            .background(Color(0xFF141414))
                            .border(1.dp, Hairline, RoundedCornerShape(14.dp)),
                    ) {
                        // Keying by tag keeps row identity stable across recompositions;
                        // LazyColumn requires keys to be unique, so each tag in ALL may appear
                        // only once.
                        items(AppLanguages.ALL, key = { it.tag }) { option ->
                            val isSelected = option.tag == selected.value
                            // The selected row is marked by a check mark and a bold label. The
                            // compact style draws no border and keeps the container transparent
                            // until focus.
                            LanguageRow(
                                label = "${option.flag}  ${option.nativeName}",
                                onClick = {
                                    // Pick the language, collapse the list and
                                    // hand focus back to the selector row.
                                    selected.value = option.tag
                                    expanded.value = false
                                    runCatching { selectorFocus.requestFocus() }
                                },
                                selected = isSelected,
                                compact = true,
                            )
                        }
                    }
                }
            }

            // The gap shrinks from 32dp to 20dp while the list is open, reclaiming part of the
            // space the list takes.
            Spacer(Modifier.height(if (expanded.value) 20.dp else 32.dp))

            // confirm runs before onContinue, so the chosen tag reaches the view model before the
            // navigation callback fires.
            ContinueButton(
                text = stringResource(R.string.continue_action),
                onClick = {
                    model.confirm(selected.value)
                    onContinue()
                },
                modifier = Modifier.focusRequester(continueFocus),
            )
        }
    }
}

/**
 * One focusable row. At rest it has a thin hairline border (none for compact
 * picker rows); when focused the border drops and the container turns
 * AccentRed. Compact rows use a smaller corner radius and a transparent
 * container.
 */
@Composable
internal fun LanguageRow(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    trailing: ImageVector? = null,
    selected: Boolean = false,
    compact: Boolean = false,
) {
    // The MutableState object is kept alongside the delegated var so the same state can be handed
    // to LanguageRowContent, which then reads focus changes written by onFocusChanged.
    val focused = remember { mutableStateOf(false) }
    var isFocused by focused
    // One shape value is reused for the border modifier and the Surface shape so the outline and
    // the focused fill line up.
    val shape = RoundedCornerShape(if (compact) 10.dp else 14.dp)
    // The border is drawn by a modifier, not by the Surface, and reacts to isFocused: a
    // non-compact resting row gets 1dp Hairline, a compact resting row 1dp transparent, and any
    // focused row 0dp. focusedScale = 1f keeps the Surface from growing when focused.
    Surface(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .onFocusChanged { isFocused = it.isFocused }
            .border(
                width = if (isFocused) 0.dp else 1.dp,
                color = if (isFocused || compact) Color.Transparent else Hairline,
                shape = shape,
            ),
        shape = ClickableSurfaceDefaults.shape(shape = shape),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (compact) Color.Transparent else Color(0xFF141414),
            focusedContainerColor = AccentRed,
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f),
    ) {
        // The selected language carries a check mark; focus turns the text bold and the icons white.
        with(LanguageRowContent(compact, selected, label, trailing, focused)) { Content() }
    }
}

/**
 * Brand-gradient primary button. Focused: brighter gradient, 2dp white ring
 * and an animated 1.03× lift through graphicsLayer; the Button's own scale
 * stays at 1.
 */
@Composable
private fun ContinueButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Local focus flag read by the scale animation, the gradient choice and the white ring below.
    var isFocused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(14.dp)
    // Animates between 1 and 1.03 over 140ms; on a 560dp-wide button the focused size is about
    // 576.8dp.
    val focusScale by animateFloatAsState(
        targetValue = if (isFocused) 1.03f else 1f,
        animationSpec = tween(durationMillis = 140),
        label = "scale",
    )
    // Button's own container, border and scale are neutralised, so the visible styling comes from
    // the modifier chain; graphicsLayer sits before clip, background and border so the scale
    // applies to the gradient and ring too.
    Button(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .onFocusChanged { isFocused = it.isFocused }
            .graphicsLayer {
                // graphicsLayer scaling changes only how the button is drawn, not its measured
                // size, so the spacers and list above do not shift when focus changes.
                scaleX = focusScale
                scaleY = focusScale
            }
            .clip(shape)
            .background(
                brush = Brush.horizontalGradient(
                    colors = if (isFocused) {
                        // Focused gradient, brighter than the resting AccentRed pair below.
                        listOf(Color(0xFFFF2E39), Color(0xFFC1080F))
                    } else {
                        listOf(AccentRed, Color(0xFF9E0209))
                    },
                ),
                shape = shape,
            )
            .border(
                width = if (isFocused) 2.dp else 0.dp,
                color = if (isFocused) Color.White else Color.Transparent,
                shape = shape,
            ),
        shape = ButtonDefaults.shape(shape = shape),
        scale = ButtonDefaults.scale(focusedScale = 1f),
        glow = ButtonDefaults.glow(
            focusedGlow = Glow(
                elevationColor = AccentRed.copy(alpha = 0.5f),
                elevation = 18.dp,
            ),
        ),
        colors = ButtonDefaults.colors(
            containerColor = Color.Transparent,
            contentColor = TextPrimary,
            focusedContainerColor = Color.Transparent,
            focusedContentColor = TextPrimary,
        ),
        border = ButtonDefaults.border(
            border = Border(BorderStroke(0.dp, Color.Transparent)),
            focusedBorder = Border(BorderStroke(0.dp, Color.Transparent)),
        ),
    ) {
        // The Box fills the button width so the label is centred regardless of the Button's
        // internal content arrangement.
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // Color.Unspecified lets the Text take its colour from the Button's content colour,
            // which is TextPrimary in both states.
            Text(
                text = text.uppercase(),
                color = Color.Unspecified,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.2.sp,
                modifier = Modifier
                    .padding(vertical = 15.dp),
            )
        }
    }
}
