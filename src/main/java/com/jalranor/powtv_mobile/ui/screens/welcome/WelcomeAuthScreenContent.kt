/*
 * Draws the welcome sign-in/sign-up screen: a scrolling column of header, mode toggle, form,
 * optional benefits panel and legal text, with a snackbar host and a language toggle laid over it.
 * The class owns no state. Every MutableState and State is passed in by the caller, so reads here
 * recompose when the caller or the child composables change them. The entered flag feeds cascade
 * for the first three blocks with rising delays, and mode decides both what the children show and
 * whether the benefits panel appears.
 */
package com.jalranor.powtv_mobile.ui.screens.welcome

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudSync
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.ui.theme.PowGlass
import com.jalranor.powtv_mobile.ui.theme.glassPanel
import com.jalranor.powtv_mobile.ui.viewmodel.AuthUiState
import com.jalranor.powtv_mobile.ui.viewmodel.AuthViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.SettingsViewModel
import com.jalranor.powtv_mobile.util.AppLanguages
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeSource

internal class WelcomeAuthScreenContent(
    private val hazeState: HazeState,
    private val snackbar: SnackbarHostState,
    private val activeLang: String?,
    private val settingsViewModel: SettingsViewModel,
    private val entered: MutableState<Boolean>,
    private val mode: MutableState<AuthMode>,
    private val viewModel: AuthViewModel,
    private val passwordConfirm: MutableState<String>,
    private val email: MutableState<String>,
    private val password: MutableState<String>,
    private val showForgotDialog: MutableState<Boolean>,
    private val uiState: State<AuthUiState>,
) {
    /**
     * Must be called from a composition. The state holders are read during composition, so changes
     * to mode or the form fields recompose this tree.
     */
    @Composable
    fun invoke() {
        // Later Box children draw on top, so the snackbar host and language toggle overlay the
        // scrolling column. hazeSource on the whole Box makes the full screen the source for haze
        // effects tied to hazeState.
        Box(
            Modifier.fillMaxSize().hazeSource(hazeState),
            contentAlignment = Alignment.TopStart,
        ) {
            // Modifier order matters. The system-bar inset padding comes before verticalScroll, so
            // it stays fixed outside the scroll area. The padding after the scroll moves with the
            // content.
            Column(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .windowInsetsPadding(WindowInsets.systemBars)
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 22.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Spacer(Modifier.height(28.dp))

                // The three cascade calls get delays of 0, 90 and 180 ms, stepping by 90 ms, all
                // keyed to the same entered flag.
                cascade(entered, delayMs = 0) { BrandHeader() }
                Spacer(Modifier.height(20.dp))
                cascade(entered, delayMs = 90) {
                    ModeToggleContent(mode)
                }
                Spacer(Modifier.height(20.dp))
                cascade(entered, delayMs = 180) {
                    // The form receives the same state holders, so whatever it writes to the
                    // fields, mode or the forgot-password flag lands in the caller's state.
                    AuthFormContent(
                        viewModel = viewModel,
                        mode = mode,
                        passwordConfirm = passwordConfirm,
                        email = email,
                        password = password,
                        showForgotDialog = showForgotDialog,
                        uiState = uiState,
                    )
                }

                // Sign-up benefits panel, shown only in sign-up mode.
                if (mode.value == AuthMode.SignUp) {
                    // The spacer sits inside the if, so in sign-in mode the gap goes away together
                    // with the panel.
                    Spacer(Modifier.height(16.dp))
                    Column(
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .glassPanel(PowGlass.shape)
                                .padding(horizontal = 16.dp, vertical = 14.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        BenefitRow(
                            Icons.Default.CloudSync,
                            stringResource(R.string.welcome_benefit_sync_title),
                            stringResource(R.string.welcome_benefit_sync_subtitle),
                        )
                        BenefitRow(
                            Icons.Default.Devices,
                            stringResource(R.string.welcome_benefit_devices_title),
                            stringResource(R.string.welcome_benefit_devices_subtitle),
                        )
                    }
                }

                Spacer(Modifier.height(14.dp))
                // The footer and legal text are not wrapped in cascade, so entered does not affect
                // them.
                FooterPromo()
                Spacer(Modifier.height(4.dp))
                Text(
                    stringResource(R.string.welcome_legal),
                    color = TextMuted,
                    fontSize = 10.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(horizontal = 16.dp),
                )
                Spacer(Modifier.height(12.dp))
            }

            // Shows whatever is posted to the snackbar host state. It is aligned to the bottom and
            // padded past the system bars so it clears the navigation bar.
            SnackbarHost(
                hostState = snackbar,
                modifier =
                    Modifier
                        .align(Alignment.BottomCenter)
                        .windowInsetsPadding(WindowInsets.systemBars)
                        .padding(16.dp),
                snackbar = { data -> Snackbar(snackbarData = data) },
            )

            // The remember is keyed on activeLang and settingsViewModel, so the lambda is rebuilt
            // after each language switch. Without the key it would keep the first activeLang and
            // always pick the same next language.
            LanguageToggle(
                activeLang = activeLang,
                onToggle = remember(activeLang, settingsViewModel) {
                    {
                        // Switch to the language after the active one, wrapping around; unknown tags start from the first.
                        val all = AppLanguages.ALL
                        // Worked example with three languages: a match at index 2 gives (2 + 1) %
                        // 3 = 0, which wraps to the first entry. A null or unmatched activeLang
                        // gives -1, coerced to 0, so the entry at index 1 is chosen.
                        val index = all.indexOfFirst { it.tag == activeLang }.coerceAtLeast(0)
                        settingsViewModel.setAppLanguage(all[(index + 1) % all.size].tag)
                    }
                },
                modifier =
                    Modifier
                        .align(Alignment.TopEnd)
                        .windowInsetsPadding(WindowInsets.systemBars)
                        .padding(16.dp),
            )
        }
    }
}
