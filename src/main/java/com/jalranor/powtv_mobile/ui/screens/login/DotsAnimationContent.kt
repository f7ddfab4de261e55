/*
 * Draws the login logo: the word powtv followed by a red dot whose size follows dotScale, with a
 * media-portal caption beneath it framed by two fading hairlines. The caller owns the animated
 * State, and only the dot reads dotScale.value, so each animation frame rescales just that dot.
 */
package com.jalranor.powtv_mobile.ui.screens.login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalranor.powtv_mobile.R

/**
 * Logo — powtv in tekst
 */
@Composable
internal fun DotsAnimationContent(
    // ── Logo dot blinking animation ──────────────────────────────────────
    dotScale: State<Float>,
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        // Both texts share the 44 sp size, and Modifier.scale on the dot is a draw-time transform,
        // so the dot's layout slot and the row height stay fixed while dotScale animates.
        Row(
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.Start,
        ) {
            // A letter spacing of -1 sp tightens the glyphs, and the shadow uses AccentRed at 30%
            // alpha with a 22 px blur, fainter than the dot's glow.
            Text(
                text = "powtv",
                fontSize = 44.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = (-1).sp,
                style = TextStyle(
                    color = TextPri,
                    shadow = Shadow(
                        color = AccentRed.copy(alpha = 0.3f),
                        blurRadius = 22f,
                    )
                ),
            )
            // Scaled around its centre, so dotScale.value 1 draws it at full size and 0.5 at half
            // size without moving the word; the 90% alpha, 30 px shadow makes it glow.
            Text(
                text = ".",
                fontSize = 44.sp,
                fontWeight = FontWeight.Black,
                color = AccentRed,
                modifier = Modifier.scale(dotScale.value),
                style = TextStyle(
                    shadow = Shadow(
                        color = AccentRed.copy(alpha = 0.9f),
                        blurRadius = 30f,
                    )
                ),
            )
        }
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
            modifier = Modifier.padding(top = 6.dp, bottom = 16.dp),
        ) {
            // The left hairline is 24 dp by 1 dp and fades from transparent on the outside to
            // TextMuted at 60% alpha next to the caption.
            Box(
                modifier = Modifier
                    .width(24.dp)
                    .height(1.dp)
                    .background(
                        Brush.horizontalGradient(
                            listOf(
                                Color.Transparent,
                                TextMuted.copy(alpha = 0.6f)
                            )
                        )
                    ),
            )
            Text(
                text = stringResource(R.string.media_portal),
                color = TextSec,
                fontSize = 13.sp,
                letterSpacing = 3.sp,
                modifier = Modifier.padding(horizontal = 10.dp),
            )
            // The gradient runs the opposite way to the left hairline, so both lines fade out away
            // from the caption.
            Box(
                modifier = Modifier
                    .width(24.dp)
                    .height(1.dp)
                    .background(
                        Brush.horizontalGradient(
                            listOf(
                                TextMuted.copy(alpha = 0.6f),
                                Color.Transparent
                            )
                        )
                    ),
            )
        }
    }
}
