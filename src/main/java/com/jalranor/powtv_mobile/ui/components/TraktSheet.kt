/*
 * Lets content cards open a Trakt action sheet on long press and draws that sheet. A composition
 * local carries a callback that takes a Target, and traktLongPress builds a lambda that passes the
 * item's identity to it, or returns null when nothing identifies the item. TraktSheetHost collects
 * the view model's state flow and composes nothing until target is set. It then shows rating chips
 * and buttons that call toggleWatchlist, toggleWatched, rate, clearRating and close. Each button
 * is disabled while its matching togglingWatchlist, togglingWatched or rating flag is true, which
 * blocks repeat taps.
 */
package com.jalranor.powtv_mobile.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.ui.theme.glassPanel
import com.jalranor.powtv_mobile.ui.viewmodel.TraktSheetViewModel

/**
 * The default is a no-op lambda, so long presses do nothing unless an ancestor provides a real
 * callback. Because this is compositionLocalOf, readers recompose when the provided lambda
 * changes.
 */
val LocalTraktSheet = compositionLocalOf<(TraktSheetViewModel.Target) -> Unit> { {} }

/**
 * Länka ett innehållskort/rad till Trakt-arket: långtryck öppnar en sheet med watchlist,
 * settat och betyg för exakt den här filmen/serien. Returnerar null när ingenting identifierar
 * posten (ingen TMDB-id och inget lokalt favorit-id).
 */
@Composable
fun traktLongPress(
    tmdbId: Int?,
    isMovie: Boolean,
    title: String,
    localId: Int? = null,
): (() -> Unit)? {
    // This is read during composition, so the returned lambda captures whichever callback is
    // provided at this point in the tree.
    val show = LocalTraktSheet.current
    // Non-positive ids count as missing: a tmdbId of 0 or -5 becomes null.
    val tmdb = tmdbId?.takeIf { it > 0 }
    // A null result, instead of a no-op, lets callers skip attaching a long-press handler. For
    // example, tmdbId 0 with no localId yields null.
    if (tmdb == null && localId == null) return null
    // The Target carries the normalized id, so it can hold a null TMDB id and only the local id.
    return { show(TraktSheetViewModel.Target(tmdb, isMovie, title, localId)) }
}

/** Variant som härleder film/serie och identitet direkt från en spellistpost. */
@Composable
fun traktLongPress(item: PlaylistItem): (() -> Unit)? {
    // When the type is not MOVIE, isMovie is false and the item is treated as a series.
    val isMovie = item.streamType == StreamType.MOVIE
    // Stream types other than MOVIE and SERIES return null before any id is checked.
    if (!isMovie && item.streamType != StreamType.SERIES) return null
    return traktLongPress(item.tmdbId, isMovie, item.name, item.localId)
}

/**
 * Trakt-åtgärdsarket. Visas av [TraktSheetHost] när [TraktSheetViewModel.state].target är satt.
 * Erbjuder "Lägg till/ta bort bevakningslista" (som favorit) och "Markera som sedd", plus ett
 * betygsval (1–10), baserat på vad servern meddelar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TraktSheetHost(viewModel: TraktSheetViewModel) {
    // collectAsState recomposes the sheet on every new state emission.
    val state by viewModel.state.collectAsState()
    // The sheet is composed only while target is non-null, so state.target alone decides whether
    // it is shown.
    val target = state.target ?: return
    // skipPartiallyExpanded opens the sheet straight at full height, with no half-expanded stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val haptic = LocalHapticFeedback.current

    // A swipe down or a tap on the scrim calls viewModel.close, because visibility follows
    // state.target and not sheetState.
    ModalBottomSheet(
        onDismissRequest = viewModel::close,
        sheetState = sheetState,
        containerColor = Color(0xFF0B0B10).copy(alpha = 0.92f),
        scrimColor = Color.Black.copy(alpha = 0.45f),
        dragHandle = { BottomSheetDefaults.DragHandle() },
    ) {
        // The navigation-bar inset padding keeps the bottom controls above the system navigation
        // bar.
        Column(
            Modifier
                .fillMaxWidth()
                .windowInsetsPadding(WindowInsets.navigationBars)
                .padding(horizontal = 20.dp, vertical = 8.dp),
        ) {
            Text(
                target.title,
                color = PowUi.textPrimary,
                fontSize = 19.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                "Trakt",
                color = PowUi.accentRed,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(top = 2.dp, bottom = 14.dp),
            )

            // While loading, a spinner replaces the stat chips, but the action row below is still
            // drawn.
            if (state.loading) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(
                        Modifier.size(18.dp),
                        color = PowUi.accentRed,
                        strokeWidth = 2.dp,
                    )
                    Text(
                        stringResource(R.string.trakt_loading),
                        color = PowUi.textSecond,
                        fontSize = 13.sp,
                        modifier = Modifier.padding(start = 10.dp),
                    )
                }
            } else {
                // ── Omdömen: gemenskap + dina egna visningar + dina favoriter (likes).
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The rating uses one decimal in the default locale, so 7.94 shows as "7.9" or
                    // "7,9".
                    state.communityRating?.let { r ->
                        StatChip(Icons.Filled.Star, "%.1f".format(r), Color(0xFFFFC83D))
                    }
                    // The watch-count chip is hidden when the count is zero.
                    if (state.userWatchCount > 0) {
                        StatChip(Icons.Filled.Visibility, state.userWatchCount.toString(), Color(0xFF4AE080))
                    }
                    // The likes chip is hidden when likes is null or zero. 2203 likes pass through
                    // formatCount and show as "2.2k".
                    state.likes?.takeIf { it > 0 }?.let { l ->
                        StatChip(Icons.Filled.Favorite, formatCount(l), PowUi.accentRed)
                    }
                }
            }

            // ── Åtgärder (ikon-toggle-knappar)
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
                modifier = Modifier.padding(top = 16.dp),
            ) {
                // Bevakningslista med Trakt-åtgärder, annars lokal favorit.
                if (state.canToggleWatchlist) {
                    // This single toggle serves as either the Trakt watchlist or a local
                    // favourite. Only the label changes with traktActions, and the icon is filled
                    // whenever inWatchlist is true.
                    ActionToggle(
                        active = state.inWatchlist,
                        enabled = !state.togglingWatchlist,
                        icon = if (state.inWatchlist) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                        label = stringResource(
                            when {
                                // Without Trakt actions the label falls back to the
                                // local-favourite text.
                                !state.traktActions -> R.string.trakt_local_favorite
                                else -> R.string.trakt_watchlist
                            }
                        ),
                        tint = PowUi.accentRed,
                        modifier = Modifier.weight(1f),
                        onClick = {
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            viewModel.toggleWatchlist()
                        },
                    )
                }
                // The watched toggle exists only with Trakt actions. Its weight(1f) shares the row
                // equally with the watchlist toggle when both are present.
                if (state.traktActions) {
                    ActionToggle(
                        active = state.watched,
                        enabled = !state.togglingWatched,
                        icon = if (state.watched) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
                        label = stringResource(R.string.trakt_watched),
                        tint = Color(0xFF4AE080),
                        modifier = Modifier.weight(1f),
                        onClick = {
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            viewModel.toggleWatched()
                        },
                    )
                }
            }

            // ── Betyg (1–10), bara med Trakt-åtgärder.
            if (state.traktActions) {
            // This rating section replaces the connect hint; it shows only when traktActions is
            // true.
            Text(
                stringResource(R.string.trakt_rate),
                color = PowUi.textSecond,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(top = 20.dp, bottom = 10.dp),
            )
            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Each step is keyed by its number, so LazyRow keeps a stable identity for each
                // circle.
                for (n in items10()) {
                    item(key = n) {
                        // Alla steg upp till det egna betyget markeras.
                        val selected = state.userRating != null && n <= state.userRating!!
                        // Every step up to the user's rating is filled. With userRating 7, circles
                        // 1–7 are red and 8–10 are dim.
                        val bg = if (selected) PowUi.accentRed.copy(alpha = 0.85f) else Color.White.copy(alpha = 0.06f)
                        val border = Color.White.copy(alpha = if (selected) 0.35f else 0.14f)
                        // Each circle remembers its own interaction source. With indication null,
                        // taps show no ripple.
                        val src = remember { MutableInteractionSource() }
                        // Clicks are disabled while state.rating is true, so only one rating
                        // request is sent at a time.
                        Box(
                            Modifier
                                .size(34.dp)
                                .clip(CircleShape)
                                .background(bg)
                                .border(0.6.dp, border, CircleShape)
                                .clickable(
                                    interactionSource = src,
                                    indication = null,
                                    enabled = !state.rating,
                                ) {
                                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                    // This always calls rate with the tapped step. Tapping the
                                    // current rating sends the same value again and does not clear
                                    // it.
                                    viewModel.rate(n)
                                },
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                "$n",
                                color = if (selected) Color.White else PowUi.textSecond,
                                fontSize = 13.sp,
                                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                            )
                        }
                    }
                }
            }
            // The clear link appears only when a rating exists.
            state.userRating?.let {
                Text(
                    stringResource(R.string.trakt_clear_rating),
                    color = PowUi.textMuted,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier
                        .padding(top = 14.dp, bottom = 6.dp)
                        .heightIn(min = 8.dp)
                        .clickable(enabled = !state.rating) {
                            // A lighter haptic type than the rating circles marks this secondary
                            // action.
                            haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                            // The padding after clickable sits inside the touch area, so the 6 dp
                            // above and below the text are tappable, but the outer 14 dp top
                            // padding is not.
                            viewModel.clearRating()
                        }
                        .padding(vertical = 6.dp),
                )
            }
            } else if (!state.connected) {
                // Ej kopplad: tips om att koppla Trakt.
                Text(
                    stringResource(R.string.trakt_connect_hint),
                    color = PowUi.textMuted,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(top = 16.dp, bottom = 6.dp),
                )
            }
        }
    }
}

/** Ikon + värde i ett litet kort, typ "⭐ 7,9" / "👁 1" / "♥ 1,1k". */
@Composable
private fun StatChip(
    icon: ImageVector,
    text: String,
    tint: Color,
) {
    // RoundedCornerShape(50) means 50 percent corners, which gives a pill shape.
    val shape = RoundedCornerShape(50)
    // Clipping before glassPanel keeps the panel drawing inside the pill.
    Row(
        modifier = Modifier
            .clip(shape)
            .glassPanel(shape = shape)
            .padding(horizontal = 12.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative, with a null contentDescription; the text beside it carries the
        // value.
        Icon(icon, null, tint = tint, modifier = Modifier.size(15.dp))
        Text(
            text,
            color = PowUi.textPrimary,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/** Kompakt tal med k/M-suffix (2203 → "2,2k"). */
private fun formatCount(n: Int): String = when {
    // Values of a million or more are divided and shown with one decimal, so 1_500_000 becomes
    // "1.5M" (the separator follows the locale).
    n >= 1_000_000 -> "%.1fM".format(n / 1_000_000.0)
    // Values from 1_000 up to one million become thousands: 2203 gives 2.203 and shows as "2.2k".
    n >= 1_000 -> "%.1fk".format(n / 1_000.0)
    else -> n.toString()
}

/** Betygsstegen 1–10. */
private fun items10(): List<Int> = (1..10).toList()

/** En kompakt åtgärds-toggel med ikon + etikett; markeras i sin ton när den är aktiv. */
@Composable
private fun ActionToggle(
    active: Boolean,
    enabled: Boolean,
    icon: ImageVector,
    label: String,
    tint: Color,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // Rounded 12 dp corners are used for the clip and the border alike, so they line up.
    val shape = RoundedCornerShape(12.dp)
    // When active, the tint shows at 18 percent alpha as the background. When inactive, a faint
    // white is used.
    val bg = if (active) tint.copy(alpha = 0.18f) else Color.White.copy(alpha = 0.05f)
    val border = if (active) tint.copy(alpha = 0.45f) else Color.White.copy(alpha = 0.12f)
    // The interaction source is remembered so it survives recomposition. With indication null,
    // taps show no ripple.
    val source = remember { MutableInteractionSource() }
    // The caller's modifier, such as weight, comes first. The padding comes after clickable, so
    // the whole padded area responds to taps.
    Row(
        modifier = modifier
            .clip(shape)
            .background(bg)
            .border(0.6.dp, border, shape)
            .clickable(
                interactionSource = source,
                indication = null,
                enabled = enabled,
                onClick = onClick,
            )
            .padding(vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        // The icon uses the tint only when active and is decorative; the label describes the
        // action.
        Icon(
            icon,
            contentDescription = null,
            tint = if (active) tint else PowUi.textSecond,
            modifier = Modifier.size(17.dp),
        )
        // The 7 dp start padding separates the label from the icon inside the centered row.
        Text(
            label,
            color = if (active) PowUi.textPrimary else PowUi.textSecond,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(start = 7.dp),
        )
    }
}
