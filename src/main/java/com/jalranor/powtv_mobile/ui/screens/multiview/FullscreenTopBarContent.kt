/*
 * Draws a pill-shaped back control holding an arrow and the channel name, meant to sit over a
 * fullscreen pane. It is built once with the back action and name, then called like a composable
 * with an AnimatedVisibilityScope. A tap anywhere on the pill runs onBack.
 */
package com.jalranor.powtv_mobile.ui.screens.multiview

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.ui.theme.glassButton

/**
 * Back button with the channel name, shown over a fullscreen pane.
 */
internal class FullscreenTopBarContent(
    private val onBack: () -> Unit,
    private val channelName: String
) {
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        with(animatedVisibilityScope) {
            // Modifier order sets the layout. The status-bar inset and the 12dp margin come before
            // glassButton, so they stay outside the glass shape. clickable comes after
            // glassButton, so the tap area matches the pill. The last padding sits inside, so taps
            // on it still count as taps on the pill.
            Row(
                modifier = Modifier
                    .statusBarsPadding()
                    .padding(12.dp)
                    .glassButton(shape = RoundedCornerShape(24.dp))
                    .clickable(onClick = onBack)
                    .padding(start = 8.dp, top = 8.dp, end = 16.dp, bottom = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The description comes from a string resource, so screen readers announce the
                // arrow's purpose.
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = stringResource(R.string.multiview_back_to_grid),
                    tint = Color.White
                )
                // A Spacer with only start padding makes a 6dp gap between the arrow and the name.
                Spacer(modifier = Modifier.padding(start = 6.dp))
                // One line with an ellipsis keeps a long channel name from making the pill taller.
                Text(
                    text = channelName,
                    color = Color.White,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
