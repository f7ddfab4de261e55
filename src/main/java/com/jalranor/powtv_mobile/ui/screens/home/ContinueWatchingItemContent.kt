/*
 * Builds one continue-watching card for a lazy row from the entry at the given index, which must
 * be a ContinueWatchingUi. It works out the watched ratio from the stored position and duration,
 * sends a tap to onPlay with the whole entry and a long press to the handler from traktLongPress.
 * It then hands the card's inside, along with origin, onRemove and the ratio, to
 * ContinueWatchingCardContent.
 */
package com.jalranor.powtv_mobile.ui.screens.home

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.jalranor.powtv_mobile.ui.components.traktLongPress
import com.jalranor.powtv_mobile.ui.utils.bounceClick
import com.jalranor.powtv_mobile.ui.viewmodel.ContinueWatchingUi

class ContinueWatchingItemContent(
    private val items: List<*>,
    private val cardWidth: Dp,
    private val onPlay: (Any?) -> Any?,
    private val origin: String,
    private val onRemove: (Any?) -> Any?
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val cw = items[index] as ContinueWatchingUi
        // Watched fraction, limited to 0..1; no progress when the duration is unknown.
        val ratio = if (cw.progress.durationMs <= 0L) {
            0f
        } else {
            (cw.progress.positionMs.toFloat() / cw.progress.durationMs.toFloat()).coerceIn(0f, 1f)
        }
        // The tap handler is remembered, so it keeps one instance while onPlay and cw are
        // unchanged.
        val onLongClick = traktLongPress(cw.item)
        val onClick = remember(onPlay, cw) { ContinueWatchingPlayAction(onPlay, cw) }
        // The card is a fixed 180 dp tall with the caller's width; bounceClick carries both the
        // tap and the long-press handlers.
        Card(
            modifier = Modifier
                .width(cardWidth)
                .height(180.dp)
                .bounceClick(
                    onLongClick = onLongClick,
                    onClick = onClick
                ),
            shape = MaterialTheme.shapes.large,
            elevation = CardDefaults.cardElevation(defaultElevation = 6.dp),
            content = {
                ContinueWatchingCardContent(
                    cw = cw,
                    origin = origin,
                    onRemove = onRemove,
                    ratio = ratio
                )(this)
            }
        )
    }
}
