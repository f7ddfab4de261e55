/*
 * Shows the heading pair for the auth screen, choosing sign-up or sign-in strings from modeState.
 * Both texts read modeState.value during composition, so a mode change recomposes them and swaps
 * the strings together. Only AuthMode.SignUp picks the sign-up strings; every other value falls to
 * sign-in.
 */
package com.jalranor.powtv_mobile.ui.screens.welcome

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalranor.powtv_mobile.R

/**
 * modeState is only read here. Switching the mode is left to whoever holds the same state.
 */
internal class WelcomeAuthModeTitleContent(
    private val modeState: MutableState<AuthMode>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
            // ── Title and subtitle for the current mode ──────────────────
            Column(horizontalAlignment = Alignment . CenterHorizontally) {
                // The explicit fontSize, weight and alignment take precedence over the style
                // argument. The style therefore adds only the -0.5 sp letter spacing, which
                // tightens the large 26 sp title.
                Text(
                    text = stringResource(
                        if (modeState . value == AuthMode . SignUp) {
                            R . string . welcome_signup_title
                        } else {
                            // Any mode that is not SignUp uses the sign-in title.
                            R . string . welcome_signin_title
                        },
                    ),
                    color = TextPrimary,
                    fontSize = 26 . sp,
                    fontWeight = FontWeight . ExtraBold,
                    textAlign = TextAlign . Center,
                    style = TextStyle(letterSpacing = (-0.5) . sp),
                )
                // This adds a fixed 6 dp gap between the title and the subtitle.
                Spacer(Modifier . height(6 . dp))
                // The subtitle uses the same test as the title, so the two texts always match the
                // same mode. The 8 dp horizontal padding narrows the wrap width, so a long
                // subtitle breaks before it reaches the column's edges.
                Text(
                    text = stringResource(
                        if (modeState . value == AuthMode . SignUp) {
                            R . string . welcome_signup_subtitle
                        } else {
                            // Any mode that is not SignUp uses the sign-in subtitle.
                            R . string . welcome_signin_subtitle
                        },
                    ),
                    color = TextSecond,
                    fontSize = 13 . sp,
                    textAlign = TextAlign . Center,
                    modifier = Modifier . padding(horizontal = 8 . dp),
                )
            }
    }
}
