/*
 * Draws the "powtv." wordmark with a repeating light sweep. One infinite transition drives a
 * single progress value from -0.2 to 1.2 over 2000 ms. Both ScanText pieces receive that same
 * value, so the sweep crosses the word and the dot in step.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.login

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.tv.material3.MaterialTheme
import com.jalranor.powtv_mobile.tv.ui.screens.splash.ScanText

/**
 * Le logo « powtv. » balayé par le reflet lumineux du splash, dans le style de texte [style] :
 * attente du démarrage, chargement des profils.
 */
@Composable
fun PowtvScanLogo(style: TextStyle = MaterialTheme.typography.displayMedium) {
    // The transition runs as long as this composable stays in composition. Restart jumps back to
    // -0.2 after each 2 s pass instead of sweeping backwards.
    val infiniteTransition = rememberInfiniteTransition(label = "scanLogo")
    // Même balayage que le splash : la bande part et finit hors du texte.
    val scanProgress by infiniteTransition.animateFloat(
        initialValue = -0.2f,
        targetValue = 1.2f,
        animationSpec = infiniteRepeatable(
            animation = tween(2000, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "scanProgress"
    )
    Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.Start) {
        // The word gets tight letter spacing (-2 sp) and a white glow over a dark grey base, with
        // glowOffset 0.
        ScanText(
            text = "powtv",
            progress = scanProgress,
            color = Color(0xFF404040),
            glowColor = Color.White,
            fontWeight = FontWeight.Black,
            letterSpacing = (-2).sp,
            glowOffset = 0f,
            glowRadius = 15f,
            style = style
        )
        // The dot is a separate ScanText so it can take its own dim and glow colours, a wider glow
        // radius (25 versus 15) and a non-zero glowOffset, all passed straight through.
        ScanText(
            text = ".",
            progress = scanProgress,
            color = Color(0xFF6B0409),
            glowColor = Color(0xFFE50914),
            fontWeight = FontWeight.Black,
            letterSpacing = 0.sp,
            glowOffset = 0.8333333f,
            glowRadius = 25f,
            style = style
        )
    }
}
