/*
 * Draws the inside of a continue-watching card: poster art filling the box, a close button in the
 * top-right corner and a progress bar along the bottom. The poster URL uses a non-blank logo
 * first, then a non-blank backdrop, and is null when both are blank or missing. The shared-poster
 * tag joins origin and the item's localId, so origin "home" and localId 42 give "home_42", and the
 * same item reached from a different origin gets a different tag.
 */
package com.jalranor.powtv_mobile.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.jalranor.powtv_mobile.ui.components.PosterArt
import com.jalranor.powtv_mobile.ui.utils.sharedPoster
import com.jalranor.powtv_mobile.ui.viewmodel.ContinueWatchingUi

class ContinueWatchingCardContent(
    private val cw: ContinueWatchingUi,
    private val origin: String,
    private val onRemove: (Any?) -> Any?,
    private val ratio: Float
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // Box stacks children in declaration order, so the close button and progress bar are
            // drawn over the poster.
            PosterArt(
                url = cw.item.logoUrl?.takeIf { it.isNotBlank() }
                    ?: cw.item.backdropUrl?.takeIf { it.isNotBlank() },
                contentDescription = cw.item.name,
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black)
                    .sharedPoster("${origin}_${cw.item.localId}"),
                tmdbId = cw.item.tmdbId
            )

            // The click handler is remembered for each onRemove and cw pair, so recomposition with
            // unchanged inputs reuses one instance; a tap passes only the item's localId to
            // onRemove.
            IconButton(
                onClick = remember(onRemove, cw) { ContinueWatchingRemoveAction(onRemove, cw) },
                modifier = Modifier.align(Alignment.TopEnd),
                content = { Icon(Icons.Filled.Close, contentDescription = null) }
            )

            // The caller already clamps ratio to 0..1; the remembered progress lambda is rebuilt
            // only when ratio changes.
            LinearProgressIndicator(
                progress = remember(ratio) { ContinueWatchingRatio(ratio) },
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth(),
                color = MaterialTheme.colorScheme.primary,
                trackColor = Color.Black.copy(alpha = 0.35f)
            )
        }
    }
}
