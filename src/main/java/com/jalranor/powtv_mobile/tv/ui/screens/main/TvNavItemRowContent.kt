/*
 * Draws one navigation rail entry as a row holding a fixed-width icon cell and a label that fades
 * and slides in only while the rail is expanded. The icon tint reads a focus flag that the caller
 * owns, so a focus change outside this function recolors the icon.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.main

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon

@Composable
internal fun TvNavItemRowContent(
    iconBoxWidth: Dp,
    isExpanded: Boolean,
    tab: TvTab,
    isSelected: Boolean,
    accent: Color,
    isFocusedState: MutableState<Boolean>
) {
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The 24dp icon is centered in a cell of constant width, so icons stay in the same column
        // whether or not the label is shown.
        Box(
            modifier = Modifier.width(iconBoxWidth),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = tab.icon,
                contentDescription = stringResource(tab.titleRes),
                modifier = Modifier.size(24.dp),
                // Focus wins over selection; unselected items use a muted grey
                tint = when {
                    // The state is read during composition, so writes to it recompose this icon.
                    isFocusedState.value -> Color.White
                    isSelected -> accent
                    else -> Color(0xFFB5B5BE)
                }
            )
        }
        // The label fades and slides over 220 ms. The slide offset is half the label's width to
        // the left: a 120 px label enters from -60 and leaves toward -60. The lambdas are
        // remembered, so the same instance is kept across recompositions.
        AnimatedVisibility(
            visible = isExpanded,
            enter = fadeIn(tween(220)) + slideInHorizontally(
                tween(220, easing = FastOutSlowInEasing),
                remember { { fullWidth: Int -> -fullWidth / 2 } }
            ),
            exit = fadeOut(tween(220)) + slideOutHorizontally(
                tween(220, easing = FastOutSlowInEasing),
                remember { { fullWidth: Int -> -fullWidth / 2 } }
            )
        ) {
            // The label gets only the selection flag, not the focus state.
            TvNavItemLabel(tab, isSelected)
        }
    }
}
