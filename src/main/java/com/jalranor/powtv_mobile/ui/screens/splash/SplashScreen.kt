/*
 * Shows the launch screen and asks SplashViewModel where the app should go next. The view model's
 * destination flow drives navigation: once it is non-null, the screen navigates there and removes
 * itself from the back stack. Its initialSync flow feeds both the progress bar and the status
 * line. The bar first fills on a timer toward 85%, is pushed forward but never back by real import
 * progress, and runs to full once a destination arrives. The status line cycles through localized
 * messages unless the import label is non-blank.
 */
package com.jalranor.powtv_mobile.ui.screens.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.ui.components.importProgressLabel
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.viewmodel.SplashDestination
import com.jalranor.powtv_mobile.ui.viewmodel.SplashViewModel
import kotlinx.coroutines.delay

/**
 * These colours are shared by the backdrop gradient, the wordmark, the tagline, the progress bars
 * and the footer text.
 */
private val BgBase = Color(0xFF050507)
private val AccentRed = Color(0xFFE50914)
private val TextPri = Color(0xFFFFFFFF)
private val TextMuted = Color(0xFF505060)

@Composable
fun SplashScreen(
    navController: NavController,
    model: SplashViewModel = hiltViewModel(),
) {
    // The list is rebuilt from string resources on every composition, so it follows the current
    // locale. Its order is the order the cycling effect at 141 shows the messages in.
    val loadingMessages = listOf(
        stringResource(R.string.splash_connecting),
        stringResource(R.string.splash_checking_license),
        stringResource(R.string.splash_loading_playlists),
        stringResource(R.string.splash_preparing),
        stringResource(R.string.splash_almost_ready)
    )
    // Decide routing once on first composition.
    LaunchedEffect(Unit) { model.decideDestination(waitForInitialContent = true) }

    // Collecting as state recomposes the screen whenever the view model emits a new destination or
    // sync snapshot.
    val destination by model.destination.collectAsState()
    val initialSync by model.initialSync.collectAsState()
    // The effect is keyed on destination, so it restarts whenever the value changes. Each branch
    // pops Splash inclusively, which keeps Back from returning to this screen after routing.
    LaunchedEffect(destination) {
        when (destination) {
            SplashDestination.LanguageSelect -> navController.navigate(Screen.LanguageSelect.route) { popUpTo(Screen.Splash.route) { inclusive = true } }
            SplashDestination.WelcomeAuth -> navController.navigate(Screen.WelcomeAuth.route) { popUpTo(Screen.Splash.route) { inclusive = true } }
            SplashDestination.Main -> navController.navigate(Screen.Main.route) { popUpTo(Screen.Splash.route) { inclusive = true } }
            SplashDestination.Login -> navController.navigate(Screen.Login.route) { popUpTo(Screen.Splash.route) { inclusive = true } }
            SplashDestination.WhoIsWatching -> navController.navigate(Screen.WhoIsWatching.route) { popUpTo(Screen.Splash.route) { inclusive = true } }
            SplashDestination.ProfileSelection -> navController.navigate(Screen.ProfileSelection.route) { popUpTo(Screen.Splash.route) { inclusive = true } }
            SplashDestination.Expired -> navController.navigate(Screen.Expired.route) { popUpTo(Screen.Splash.route) { inclusive = true } }
            SplashDestination.AuthError -> navController.navigate(Screen.AuthError.route) { popUpTo(Screen.Splash.route) { inclusive = true } }
            // Null means no decision yet, so the screen stays put until a later value restarts the
            // effect.
            null -> {}
        }
    }

    // Справжня анімація.
    val globalAlpha = remember { Animatable(0f) }
    // The alpha is applied on the root Box, so the whole screen fades in from invisible over 700
    // ms.
    LaunchedEffect(Unit) {
        globalAlpha.animateTo(1f, tween(700, easing = FastOutSlowInEasing))
    }

    // A damping ratio below 1 lets the spring overshoot past 1 before it settles, so the wordmark
    // briefly grows beyond full size.
    val scaleAnim = remember { Animatable(0.9f) }
    LaunchedEffect(Unit) {
        scaleAnim.animateTo(1f, spring(dampingRatio = 0.5f, stiffness = 200f))
    }

    // The first step moves from 1 to 1.18, then the loop alternates down and up at 700 ms each,
    // giving a 1400 ms pulse. It runs until the screen leaves composition and the coroutine is
    // cancelled.
    val dotPulse = remember { Animatable(1f) }
    LaunchedEffect(Unit) {
        dotPulse.animateTo(1.18f, tween(700, easing = FastOutSlowInEasing))
        while (true) {
            dotPulse.animateTo(1f, tween(700, easing = FastOutSlowInEasing))
            dotPulse.animateTo(1.18f, tween(700, easing = FastOutSlowInEasing))
        }
    }

    val infiniteTransition = rememberInfiniteTransition(label = "splash")
    // The offset runs linearly from -1 to 2 over 2400 ms, then jumps back to -1. The wordmark
    // brush places its bright stop at this offset with dimmer stops 0.35 either side; at 0.5, for
    // example, the stops sit at 0.15, 0.5 and 0.85.
    val shimmerOffset by infiniteTransition.animateFloat(
        initialValue = -1f,
        targetValue = 2f,
        animationSpec = infiniteRepeatable(
            animation = tween(2400, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "shimmer"
    )

    // This shares the infinite transition with the shimmer and swings the glow alpha between 0.06
    // and 0.14, taking 1800 ms each way.
    val glowPulse by infiniteTransition.animateFloat(
        initialValue = 0.06f,
        targetValue = 0.14f,
        animationSpec = infiniteRepeatable(
            animation = tween(1800, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "glow"
    )

    // msgIndex selects the rotating message, and msgAlpha drives its fade and slide.
    var msgIndex by remember { mutableStateOf(0) }
    val msgAlpha = remember { Animatable(0f) }

    // After a 400 ms wait, each message fades in over 400 ms, holds for 1600 ms, then fades out
    // over 300 ms. That makes each message take 2300 ms, so message i appears at 400 + i × 2300
    // ms. The last one, at 9600 ms, never fades out and stays on screen.
    LaunchedEffect(Unit) {
        delay(400)
        for (i in loadingMessages.indices) {
            msgIndex = i
            msgAlpha.animateTo(1f, tween(400))
            delay(1600)
            if (i < loadingMessages.lastIndex) {
                msgAlpha.animateTo(0f, tween(300))
            }
        }
    }

    // The timed fill moves the bar even before any import data exists, and stops at 0.85 to leave
    // room for real progress.
    val progressAnim = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        progressAnim.animateTo(0.85f, tween(4500, easing = FastOutSlowInEasing))
    }
    // Mirror the real background-import progress so the bar reflects actual work.
    LaunchedEffect(initialSync?.progress) {
        initialSync?.progress?.let { p ->
            progressAnim.animateTo(p.coerceIn(0f, 1f).coerceAtLeast(progressAnim.value), tween(400))
        }
    }
    // When a destination arrives, the bar runs to full over 300 ms. This happens alongside the
    // navigation effect keyed on the same value, so it does not hold navigation back.
    LaunchedEffect(destination) {
        if (destination != null) {
            progressAnim.animateTo(1f, tween(300))
            delay(150)
        }
    }

    // The root Box supplies the dark vertical gradient and the global fade. It also anchors the
    // centred column and the bottom footer.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    0f to BgBase,
                    0.45f to Color(0xFF0A0A10),
                    1f to BgBase
                )
            )
            .alpha(globalAlpha.value),
        contentAlignment = Alignment.Center
    ) {
        // The glow is declared first, so it draws under the column: a 380 dp radial fade from
        // pulsing red to transparent.
        Box(
            modifier = Modifier
                .size(380.dp)
                .align(Alignment.Center)
                .background(
                    Brush.radialGradient(
                        colors = listOf(AccentRed.copy(alpha = glowPulse), Color.Transparent)
                    )
                )
        )

        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Scaling the Row enlarges both texts together during the entrance spring. Bottom
            // alignment keeps the dot level with the word.
            Row(
                modifier = Modifier.scale(scaleAnim.value),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Bottom
            ) {
                // The gradient ends at x = 600 px, so shimmer stop positions map across that
                // width. The soft red shadow gives the word its halo.
                Text(
                    text = "powtv",
                    fontSize = 54.sp,
                    fontWeight = FontWeight.Black,
                    letterSpacing = 2.sp,
                    style = TextStyle(
                        brush = Brush.linearGradient(
                            0f + shimmerOffset - 0.35f to TextPri.copy(alpha = 0.82f),
                            shimmerOffset to TextPri,
                            shimmerOffset + 0.35f to TextPri.copy(alpha = 0.82f),
                            start = Offset(0f, 0f),
                            end = Offset(600f, 0f)
                        ),
                        shadow = Shadow(
                            color = AccentRed.copy(alpha = 0.35f),
                            blurRadius = 26f
                        )
                    )
                )
                // The scale modifier changes only how the dot is drawn, not its layout size, so
                // the pulse does not push the wordmark around.
                Text(
                    text = ".",
                    fontSize = 54.sp,
                    fontWeight = FontWeight.Black,
                    color = AccentRed,
                    modifier = Modifier.scale(dotPulse.value),
                    style = TextStyle(
                        shadow = Shadow(color = AccentRed.copy(alpha = 0.9f), blurRadius = 34f)
                    )
                )
            }

            Spacer(Modifier.height(8.dp))

            // Hairlines on each side of the tagline fade out toward the ends, using mirrored
            // gradients.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier
                        .width(28.dp)
                        .height(1.dp)
                        .background(Brush.horizontalGradient(listOf(Color.Transparent, TextMuted.copy(alpha = 0.6f))))
                )
                Text(
                    text = stringResource(R.string.media_portal_caps),
                    color = TextMuted,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Medium,
                    letterSpacing = 4.sp,
                    modifier = Modifier.padding(horizontal = 10.dp)
                )
                Box(
                    Modifier
                        .width(28.dp)
                        .height(1.dp)
                        .background(Brush.horizontalGradient(listOf(TextMuted.copy(alpha = 0.6f), Color.Transparent)))
                )
            }

            Spacer(Modifier.height(64.dp))

            // Two bars are stacked at the left edge: a blurred 8 dp bar at 45% opacity acts as a
            // glow behind a sharp 3 dp bar. Both read progressAnim, so they stay in step.
            Box(contentAlignment = Alignment.CenterStart) {
                Box(
                    modifier = Modifier
                        .width(200.dp)
                        .height(8.dp)
                        .alpha(0.45f)
                        .blur(8.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The width fraction comes straight from progressAnim. For example, 0.5 fills
                    // 100 dp of the 200 dp track.
                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .fillMaxWidth(progressAnim.value)
                            .clip(RoundedCornerShape(50))
                            .background(AccentRed)
                    )
                }

                // The faint white track shows the unfilled remainder behind the gradient fill.
                Box(
                    modifier = Modifier
                        .width(200.dp)
                        .height(3.dp)
                        .clip(RoundedCornerShape(50))
                        .background(Color.White.copy(alpha = 0.08f)),
                    contentAlignment = Alignment.TopStart
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .fillMaxWidth(progressAnim.value)
                            .clip(RoundedCornerShape(50))
                            .background(
                                Brush.horizontalGradient(
                                    listOf(
                                        AccentRed.copy(alpha = 0.65f),
                                        AccentRed,
                                        Color(0xFFFF4D57)
                                    )
                                )
                            )
                    )
                }
            }

            Spacer(Modifier.height(18.dp))

            // While importing, show the live progress text instead of the rotating messages.
            val progressLabel = importProgressLabel(LocalContext.current, initialSync).takeIf { it.isNotBlank() }
            // A blank label becomes null through takeIf, which falls back to the rotating
            // messages. getOrElse guards the index by using the last message. A live label shows
            // at full alpha with no offset. A rotating message slides up from 6 dp to 0 as
            // msgAlpha goes from 0 to 1; at alpha 0.5 the offset is 3 dp.
            Text(
                text = progressLabel ?: loadingMessages.getOrElse(msgIndex) { loadingMessages.last() },
                color = TextMuted,
                fontSize = 12.sp,
                letterSpacing = 0.3.sp,
                modifier = Modifier
                    .alpha(if (progressLabel != null) 1f else msgAlpha.value)
                    .offset(y = if (progressLabel != null) 0.dp else (6 * (1 - msgAlpha.value)).dp)
            )
        }

        // The footer is aligned to the root Box rather than placed in the column, so it stays at
        // the bottom regardless of the centred content.
        Text(
            text = "v1.7",
            color = TextMuted.copy(alpha = 0.5f),
            fontSize = 11.sp,
            letterSpacing = 1.sp,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 32.dp)
        )
    }
}
