/*
 * Shows a TV splash screen that asks SplashViewModel to pick a start destination and routes
 * whatever it emits to one of the navigation callbacks, while animating a "powtv." wordmark. A
 * one-shot effect starts the intro animation and calls decideDestination, and a second effect runs
 * again each time the destination changes. The wordmark row fades and scales in through
 * graphicsLayer. A shared infinite scanProgress drives two ScanText calls, each laying a
 * glow-coloured copy of its text over a dim base and masking that copy to a moving band.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.splash

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.EaseIn
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.jalranor.powtv_mobile.ui.viewmodel.SplashDestination
import com.jalranor.powtv_mobile.ui.viewmodel.SplashViewModel

@Composable
fun TvSplashScreen(
    onNavigateToLogin: () -> Unit,
    onNavigateToProfile: () -> Unit,
    onNavigateToMain: () -> Unit,
    onNavigateToExpired: () -> Unit,
    onNavigateToAuthError: () -> Unit,
    onNavigateToLanguage: () -> Unit,
    viewModel: SplashViewModel = hiltViewModel(),
) {
    // Null means no destination has been decided yet; collection pauses while the lifecycle is
    // below STARTED.
    val destination by viewModel.destination.collectAsStateWithLifecycle()
    
    // Animation triggers
    var startAnimation by remember { mutableStateOf(false) }

    // Keyed on Unit, so this runs once per entry into composition; flipping startAnimation changes
    // the targets of scale and alpha, which starts their tweens from 0.9 and 0.
    LaunchedEffect(Unit) {
        startAnimation = true
        viewModel.decideDestination()
    }

    // Runs again on every destination change; several destinations share a callback (WelcomeAuth
    // and Login go to login, ProfileSelection and WhoIsWatching go to profile), and null does
    // nothing while the screen waits.
    LaunchedEffect(destination) {
        when (destination) {
            SplashDestination.WelcomeAuth,
            SplashDestination.Login -> onNavigateToLogin()
            SplashDestination.Main -> onNavigateToMain()
            SplashDestination.ProfileSelection -> onNavigateToProfile()
            SplashDestination.WhoIsWatching -> onNavigateToProfile()
            SplashDestination.Expired -> onNavigateToExpired()
            SplashDestination.LanguageSelect -> onNavigateToLanguage()
            SplashDestination.AuthError -> onNavigateToAuthError()
            null -> {}
        }
    }

    // Define the infinite light reflection
    val infiniteTransition = rememberInfiniteTransition(label = "scan")
    // Goes from -0.2 to 1.2 over 2000 ms and then jumps back, so the band starts before the left
    // edge and ends past the right edge of each text.
    val scanProgress by infiniteTransition.animateFloat(
        initialValue = -0.2f,
        targetValue = 1.2f,
        animationSpec = infiniteRepeatable(
            animation = tween(2000, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "scanProgress"
    )

    // Scale and alpha animation for intro
    val scale by animateFloatAsState(
        targetValue = if (startAnimation) 1.05f else 0.9f,
        animationSpec = tween(2500, easing = LinearOutSlowInEasing),
        label = "scaleAnim"
    )
    
    // The fade takes 1000 ms, so it ends well before the 2500 ms scale from 0.9 to 1.05 settles.
    val alpha by animateFloatAsState(
        targetValue = if (startAnimation) 1.0f else 0f,
        animationSpec = tween(1000, easing = EaseIn),
        label = "alphaAnim"
    )

    // The background runs from dark grey at the centre to black at a radius of 800 px.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = Brush.radialGradient(
                    colors = listOf(Color(0xFF141414), Color.Black),
                    radius = 800f
                )
            ),
        contentAlignment = Alignment.Center
    ) {
        Row(
            modifier = Modifier.graphicsLayer {
                scaleX = scale
                scaleY = scale
                this.alpha = alpha
            },
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.Start
        ) {
            ScanText(
                text = "powtv",
                progress = scanProgress,
                color = Color(0xFF404040),
                glowColor = Color.White,
                fontWeight = FontWeight.Black,
                letterSpacing = (-2).sp,
                glowOffset = 0f,
                glowRadius = 15f
            )

            // The dot uses its own narrow width, so the offset moves its band against that width:
            // at progress 1.2 the centre sits at (1.2 - 0.8333) × width, about 0.37 of the dot.
            ScanText(
                text = ".",
                progress = scanProgress,
                color = Color(0xFF6B0409),
                glowColor = Color(0xFFE50914),
                fontWeight = FontWeight.Black,
                letterSpacing = 0.sp,
                glowOffset = 0.8333333f,
                glowRadius = 25f
            )
        }
    }
}

/**
 * Draws text twice in the same spot, a base in color and an overlay in glowColor with a blurred
 * shadow, and shows the overlay only near a vertical band set by progress.
 */
@Composable
internal fun ScanText(
    text: String,
    progress: Float,
    color: Color,
    glowColor: Color,
    fontWeight: FontWeight,
    letterSpacing: androidx.compose.ui.unit.TextUnit,
    glowOffset: Float = 0f,
    glowRadius: Float = 0f,
    style: androidx.compose.ui.text.TextStyle = MaterialTheme.typography.displayLarge
) {
    // Both Text calls share the same style, so their glyphs line up exactly; the shadow does not
    // change the measured size.
    Box(contentAlignment = Alignment.TopStart) {
        // Base text (always visible)
        Text(
            text = text,
            color = color,
            style = style.copy(
                fontWeight = fontWeight,
                letterSpacing = letterSpacing
            )
        )

        // Colored Scan Text (The glow that reveals as it passes)
        Text(
            text = text,
            modifier = Modifier
                .graphicsLayer {
                    // Offscreen compositing keeps the DstIn mask inside this layer, so it cannot
                    // erase the base text or the background beneath it.
                    compositingStrategy = androidx.compose.ui.graphics.CompositingStrategy.Offscreen
                }
                .drawWithContent {
                    // Example: progress 0.5, glowOffset 0 and a 400 px width give a centre of 200
                    // and a gradient from 40 to 360, opaque at 200 and clear beyond 168 and 232.
                    val center = (progress - glowOffset) * size.width
                    val width = size.width * 0.4f
                    val brush = Brush.linearGradient(
                        colorStops = arrayOf(
                            0f to Color.Transparent,
                            0.4f to Color.Transparent,
                            0.5f to Color.Black, // The core of the reveal is fully opaque glow
                            0.6f to Color.Transparent,
                            1f to Color.Transparent
                        ),
                        start = Offset(center - width, 0f),
                        end = Offset(center + width, 0f)
                    )
                    // The content must be drawn before the mask. DstIn keeps it, shadow included,
                    // only where the brush has alpha, and it ignores the brush colour.
                    drawContent()
                    drawRect(brush = brush, blendMode = androidx.compose.ui.graphics.BlendMode.DstIn)
                },
            color = glowColor,
            style = style.copy(
                fontWeight = fontWeight,
                letterSpacing = letterSpacing,
                shadow = androidx.compose.ui.graphics.Shadow(
                    color = glowColor.copy(alpha = 0.6f),
                    offset = Offset.Zero,
                    blurRadius = glowRadius
                )
            )
        )
    }
}
