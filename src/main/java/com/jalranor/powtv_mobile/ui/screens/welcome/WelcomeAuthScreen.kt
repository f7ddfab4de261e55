/*
 * Builds the account welcome screen and the small composables it is made of: a gradient backdrop,
 * a form that switches between sign-up and login, and a forgot-password dialog. WelcomeAuthScreen
 * owns the form's state holders (mode, email, both passwords, dialog flag, entry flag) and passes
 * the same MutableState objects down to the content builders rather than plain values and
 * callbacks. The AuthViewModel's uiState decides the outcome: each final state is handled once in
 * a LaunchedEffect, turned into a snackbar message or a call to onDone, and then consumed. The
 * entered flag flips once after the first composition, so every cascade block animates in after
 * its own delay.
 */
package com.jalranor.powtv_mobile.ui.screens.welcome

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.ui.theme.LocalHazeState
import com.jalranor.powtv_mobile.ui.theme.PowGlass
import com.jalranor.powtv_mobile.ui.theme.glassButtonRed
import com.jalranor.powtv_mobile.ui.theme.glassPanel
import com.jalranor.powtv_mobile.ui.viewmodel.AuthError
import com.jalranor.powtv_mobile.ui.viewmodel.AuthUiState
import com.jalranor.powtv_mobile.ui.viewmodel.AuthViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.SettingsViewModel
import com.jalranor.powtv_mobile.util.AppLanguages
import dev.chrisbanes.haze.HazeState
import kotlinx.coroutines.launch

// ── Palette de l'écran d'accueil ─────────────────────────────────────────────
private val BgDeep = Color(0xFF050507)
/**
 * Internal rather than private so the other welcome-screen builders in this module can share the
 * same red and text greys.
 */
internal val AccentRed = Color(0xFFE50914)
internal val TextPrimary = Color(0xFFFFFFFF)
internal val TextSecond = Color(0xFFB8B8C0)
internal val TextMuted = Color(0xFF6E6E78)

/**
 * Accueil du compte POWTV : création de compte ou connexion (avec mot de passe oublié). Une fois
 * connecté ([AuthUiState.Success]), [onDone] rend la main au splash, qui décide de la suite.
 */
@Composable
fun WelcomeAuthScreen(
    onDone: () -> Unit,
    viewModel: AuthViewModel = hiltViewModel(),
    settingsViewModel: SettingsViewModel = hiltViewModel(),
) {
    // Kept as a State object instead of a by-delegate so it can be handed to the form content as
    // State and read there at the moment it is needed.
    val uiState = viewModel.uiState.collectAsState()
    val activeLang by settingsViewModel.appLanguage.collectAsState()
    // rememberSaveable keeps the chosen tab and typed text across configuration changes; a fresh
    // screen starts on SignUp with empty fields.
    val mode = rememberSaveable { mutableStateOf(AuthMode.SignUp) }
    val email = rememberSaveable { mutableStateOf("") }
    val password = rememberSaveable { mutableStateOf("") }
    val passwordConfirm = rememberSaveable { mutableStateOf("") }
    // Plain remember: the dialog flag and the entry flag reset when the activity is recreated, so
    // the dialog closes and the entry animation replays.
    val showForgotDialog = remember { mutableStateOf(false) }
    val entered = remember { mutableStateOf(false) }
    val snackbar = remember { SnackbarHostState() }
    val hazeState = remember { HazeState() }
    val scope = rememberCoroutineScope()

    // Runs once, after the first composition has shown entered as false; AnimatedVisibility only
    // plays its enter transition on a false-to-true change, so setting the flag any earlier would
    // make the blocks appear without animating.
    LaunchedEffect(Unit) { entered.value = true }

    // Both texts are resolved here during composition, because stringResource is composable and
    // cannot be called inside the effect's coroutine below.
    val resetSent = stringResource(R.string.welcome_reset_sent)
    val errorText = (uiState.value as? AuthUiState.Error)?.error?.let { authErrorText(it) }
    // Chaque état final est consommé aussitôt (retour à Idle) ; le message part dans le snackbar.
    LaunchedEffect(uiState.value) {
        // The effect is keyed on the state value, so it restarts on every new state and handles
        // each one exactly once per change.
        when (uiState.value) {
            AuthUiState.Success -> {
                // Consuming first means the screen does not react to the same Success again if it
                // stays composed after onDone.
                viewModel.consumeUiState()
                onDone()
            }
            AuthUiState.ResetEmailSent -> {
                showForgotDialog.value = false
                viewModel.consumeUiState()
                // Launched in the screen's own scope: consumeUiState changes uiState, which
                // cancels and restarts this effect, and showSnackbar suspends until the message is
                // dismissed, so running it inside the effect would cut the snackbar off.
                scope.launch { snackbar.showSnackbar(resetSent) }
            }
            is AuthUiState.Error -> {
                viewModel.consumeUiState()
                // errorText was captured when this state was composed, so the message still
                // matches the error after the state has been consumed.
                errorText?.let { scope.launch { snackbar.showSnackbar(it) } }
            }
            else -> {}
        }
    }

    // Three evenly spaced stops: dark red at the top fades into BgDeep by the vertical middle, and
    // the lower half stays flat BgDeep.
    Box(
        Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(listOf(Color(0xFF14040A), BgDeep, BgDeep))
            )
    ) {
        // Descendants read the haze state through LocalHazeState; the same instance is also passed
        // explicitly to the content builder.
        CompositionLocalProvider(LocalHazeState provides hazeState) {
            WelcomeAuthScreenContent(
                hazeState = hazeState,
                snackbar = snackbar,
                activeLang = activeLang,
                settingsViewModel = settingsViewModel,
                entered = entered,
                mode = mode,
                viewModel = viewModel,
                passwordConfirm = passwordConfirm,
                email = email,
                password = password,
                showForgotDialog = showForgotDialog,
                uiState = uiState,
            ).invoke()

            // The dialog sits inside the provider so it sees the same haze state; it is closed on
            // cancel or when the view model reports ResetEmailSent, not on submit.
            if (showForgotDialog.value) {
                ForgotPasswordDialog(
                    initialEmail = email.value,
                    onSubmit = { viewModel.requestPasswordReset(it) },
                    onDismiss = { showForgotDialog.value = false },
                )
            }
        }
    }
}

/** Le texte d'une erreur de formulaire ou du serveur. */
@Composable
private fun authErrorText(error: AuthError): String = when (error) {
    // The when has no else branch, so every AuthError case must be mapped here; a Network error
    // inserts its message into the formatted string.
    AuthError.EmailInvalid -> stringResource(R.string.welcome_err_email_invalid)
    AuthError.PasswordShort -> stringResource(R.string.welcome_err_password_short)
    AuthError.PasswordMismatch -> stringResource(R.string.welcome_err_password_mismatch)
    AuthError.PasswordRequired -> stringResource(R.string.welcome_err_password_required)
    is AuthError.Network -> stringResource(R.string.welcome_err_network, error.message)
}

/** Fait entrer un bloc en fondu et en glissant, [delayMs] après l'arrivée sur l'écran. */
@Composable
internal fun cascade(entered: MutableState<Boolean>, delayMs: Int, content: @Composable () -> Unit) {
    // Fade and slide share the same 500 ms tween started delayMs late; the slide starts a sixth of
    // the content's height lower, e.g. 120 px tall content rises from 20 px below.
    AnimatedVisibility(
        visible = entered.value,
        enter = fadeIn(tween(500, delayMs, FastOutSlowInEasing)) +
            slideInVertically(tween(500, delayMs, FastOutSlowInEasing)) { it / 6 },
    ) {
        content()
    }
}

/** La marque : « powtv » et son point rouge. */
@Composable
internal fun BrandHeader() {
    Row(verticalAlignment = Alignment.Bottom) {
        Text("powtv", color = TextPrimary, fontSize = 40.sp, fontWeight = FontWeight.Black, letterSpacing = 1.sp)
        // The dot is a separate Text so it can be red; aligning the row to the bottom keeps both
        // parts, which use the same 40 sp size, on one line.
        Text(".", color = AccentRed, fontSize = 40.sp, fontWeight = FontWeight.Black)
    }
}

/** Titre et sous-titre du mode courant, en fondu quand le mode change. */
@Composable
internal fun ModeToggleContent(mode: MutableState<AuthMode>) {
    // Cross-fades between the outgoing and incoming mode whenever mode.value changes.
    AnimatedContent(
        targetState = mode.value,
        transitionSpec = { fadeIn() togetherWith fadeOut() },
        label = "mode",
    ) { target ->
        WelcomeAuthModeTitleContent(remember(target) { mutableStateOf(target) }).invoke()
    }
}

/** Le formulaire du compte (onglets, champs, boutons). */
@Composable
internal fun AuthFormContent(
    viewModel: AuthViewModel,
    mode: MutableState<AuthMode>,
    passwordConfirm: MutableState<String>,
    email: MutableState<String>,
    password: MutableState<String>,
    showForgotDialog: MutableState<Boolean>,
    uiState: androidx.compose.runtime.State<AuthUiState>,
) {
    // Keyed on the state holders themselves, which keep their identity, so the content object is
    // normally built once and reads current values through those holders when invoked.
    remember(viewModel, mode, passwordConfirm, email, password, showForgotDialog, uiState) {
        WelcomeAuthContent(viewModel, mode, passwordConfirm, email, password, showForgotDialog, uiState)
    }.invoke()
}

/** Onglets Inscription / Connexion. */
@Composable
internal fun SegmentedTabs(selected: AuthMode, onSelect: (AuthMode) -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .clip(PowGlass.shapePill)
            .background(PowGlass.fillSubtle)
            .padding(4.dp)
    ) {
        // Tabs follow the enum order, so SignUp is on the left and Login on the right.
        for (tab in AuthMode.entries) {
            val isSelected = tab == selected
            Box(
                Modifier
                    .weight(1f)
                    .clip(PowGlass.shapePill)
                    .background(if (isSelected) AccentRed else Color.Transparent)
                    .clickable { if (!isSelected) onSelect(tab) }
                    .padding(vertical = 10.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    stringResource(if (tab == AuthMode.SignUp) R.string.welcome_cta_signup else R.string.welcome_cta_signin),
                    color = if (isSelected) TextPrimary else TextSecond,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}

/** Champ de saisie vitré, avec son icône en tête ; [label] sert d'indication tant qu'il est vide. */
@Composable
internal fun GlassField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    keyboardType: KeyboardType = KeyboardType.Text,
    isPassword: Boolean = false,
    leadingContent: @Composable () -> Unit,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .height(52.dp)
            .clip(PowGlass.shape)
            .background(PowGlass.inputBg)
            .border(1.dp, PowGlass.inputBorder, PowGlass.shape)
            .padding(horizontal = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Icons in leadingContent take TextSecond as their default tint through LocalContentColor.
        CompositionLocalProvider(LocalContentColor provides TextSecond) {
            Box(Modifier.size(20.dp), contentAlignment = Alignment.Center) { leadingContent() }
        }
        Spacer(Modifier.width(12.dp))
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            singleLine = true,
            textStyle = TextStyle(color = TextPrimary, fontSize = 15.sp),
            cursorBrush = SolidColor(AccentRed),
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
            modifier = Modifier.weight(1f),
            decorationBox = { inner ->
                Box(contentAlignment = Alignment.CenterStart) {
                    // The hint is drawn under the real text field in the same box and disappears
                    // as soon as one character is typed.
                    if (value.isEmpty()) Text(label, color = TextMuted, fontSize = 15.sp)
                    inner()
                }
            },
        )
    }
}

/** Bouton principal rouge ; pendant un envoi, il montre un indicateur à la place du texte. */
@Composable
internal fun LiquidPrimaryButton(text: String, enabled: Boolean, loading: Boolean, onClick: () -> Unit) {
    // Only enabled blocks clicks; loading just swaps the label for a spinner, so callers pass
    // enabled = false while a request runs.
    Box(
        Modifier
            .fillMaxWidth()
            .height(52.dp)
            .glassButtonRed(PowGlass.shape)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The fixed 52 dp height keeps the button the same size when the spinner replaces the
        // text.
        if (loading) {
            CircularProgressIndicator(color = TextPrimary, strokeWidth = 2.dp, modifier = Modifier.size(20.dp))
        } else {
            Text(text, color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/** Bouton secondaire discret (bascule de mode). */
@Composable
internal fun LiquidSecondaryButton(text: String, onClick: () -> Unit) {
    Box(
        Modifier
            .fillMaxWidth()
            .clip(PowGlass.shape)
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = TextSecond, fontSize = 13.sp, fontWeight = FontWeight.Medium)
    }
}

/** Un avantage du compte : icône, titre et sous-titre. */
@Composable
internal fun BenefitRow(icon: ImageVector, title: String, subtitle: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            Modifier
                .size(36.dp)
                .clip(PowGlass.shapeCircle)
                .background(AccentRed.copy(alpha = 0.16f)),
            contentAlignment = Alignment.Center,
        ) { Icon(icon, contentDescription = null, tint = AccentRed, modifier = Modifier.size(20.dp)) }
        Spacer(Modifier.width(12.dp))
        Column {
            Text(title, color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Text(subtitle, color = TextSecond, fontSize = 12.sp)
        }
    }
}

/** Rappel en pied de page : le même compte sert sur l'app TV. */
@Composable
internal fun FooterPromo() {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
        Icon(Icons.Filled.Tv, contentDescription = null, tint = TextMuted, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.welcome_footer_promo), color = TextMuted, fontSize = 12.sp)
    }
}

/** Pastille de la langue de l'app ([activeLang], sinon celle en vigueur) ; la toucher passe à la suivante. */
@Composable
internal fun LanguageToggle(activeLang: String?, onToggle: () -> Unit, modifier: Modifier = Modifier) {
    // A stored tag is used only if it matches one of AppLanguages.ALL; null or an unknown tag
    // falls back to the current app language.
    val tag = activeLang?.takeIf { tag -> AppLanguages.ALL.any { it.tag == tag } } ?: AppLanguages.currentTag()
    // first requires the chosen tag to be present in ALL, which the fallback tag must also
    // satisfy.
    val language = AppLanguages.ALL.first { it.tag == tag }
    Row(
        modifier
            .clip(PowGlass.shapePill)
            .glassPanel(PowGlass.shapePill)
            .clickable(onClick = onToggle)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(language.flag, fontSize = 14.sp)
        Spacer(Modifier.width(6.dp))
        // Shown as the upper-cased tag, e.g. "fr" becomes "FR".
        Text(language.tag.uppercase(), color = TextPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

/** Mot de passe oublié : l'email (prérempli) et l'envoi du lien de réinitialisation. */
@Composable
internal fun ForgotPasswordDialog(initialEmail: String, onSubmit: (String) -> Unit, onDismiss: () -> Unit) {
    // Seeded once from the main email field; edits in the dialog do not flow back. Because the
    // dialog leaves composition when closed, each reopening starts again from the current email.
    val emailState = remember { mutableStateOf(initialEmail) }
    AlertDialog(
        onDismissRequest = onDismiss,
        shape = PowGlass.shapeLarge,
        containerColor = PowGlass.dialogBg,
        title = { Text(stringResource(R.string.welcome_forgot_title), color = TextPrimary, fontWeight = FontWeight.Bold) },
        text = { ForgotPasswordFormContent(emailState).invoke() },
        confirmButton = { ForgotPasswordSendButtonContent(onSubmit, emailState).invoke() },
        dismissButton = { ForgotPasswordCancelButtonContent(onDismiss).invoke() },
    )
}
