/*
 * Builds the TV sign-in screen from two view models: LoginViewModel supplies the login state, the
 * account's playlists and the current user, and PairingViewModel runs QR pairing. TvLoginScreen
 * collects their flows and shows either a full-screen loading view or a two-column layout. It
 * passes callbacks down to AccountPanel, the playlist list and AddPlaylistDialog. Three
 * LaunchedEffects tie the models together: a Success login calls onLoginSuccess, having no user
 * outside manual mode starts pairing, and an Approved pairing fetches the playlists. Local UI
 * state (manual mode, dialog visibility, the name of the playlist being opened) is remembered in
 * the screen and handed to its children.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Text
import com.jalranor.powtv_mobile.data.model.SupabasePlaylist
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.tv.ui.components.CustomTvTextField
import com.jalranor.powtv_mobile.tv.ui.components.QrCodeImage
import com.jalranor.powtv_mobile.tv.ui.components.TvPlaylistLoadingScreen
import com.jalranor.powtv_mobile.ui.viewmodel.LoginState
import com.jalranor.powtv_mobile.ui.viewmodel.LoginViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.PairingViewModel

/**
 * Shared palette: AccentRed marks focus, selection and errors, TextMuted marks secondary text, and
 * PanelBg fills the account panel and unfocused playlist cards.
 */
private val AccentRed = Color(0xFFE50914)
private val TextMuted = Color(0xFF8A8A8A)
private val PanelBg = Color(0xFF121216)

/**
 * Connexion TV. À gauche le compte POWTV : appairage par QR code avec un téléphone (nouveau code,
 * saisie manuelle de l'e-mail et du mot de passe, retour au QR) ou, une fois connecté, le compte
 * et la déconnexion. À droite les playlists du compte : les ouvrir, les supprimer ou en ajouter
 * une à la main (Xtream Codes ou M3U). Quand une playlist est chargée, [onLoginSuccess].
 */
@Composable
fun TvLoginScreen(
    onLoginSuccess: () -> Unit,
    viewModel: LoginViewModel = hiltViewModel(),
    pairingViewModel: PairingViewModel = hiltViewModel(),
) {
    val loginState by viewModel.loginState.collectAsState()
    val playlists by viewModel.remotePlaylists.collectAsState()
    val currentUser by viewModel.currentUser.collectAsState()
    val pairingState by pairingViewModel.state.collectAsState()
    // Nom de la playlist en cours d'ouverture, affiché pendant le chargement.
    val nomEnCours = remember { mutableStateOf("") }
    // manual switches the account panel to the e-mail and password form. It lives here rather than
    // in AccountPanel because the pairing effect below uses it as a key.
    var manual by remember { mutableStateOf(false) }
    var showAddDialog by remember { mutableStateOf(false) }

    // Runs on every change of loginState, but only a Success value calls onLoginSuccess.
    LaunchedEffect(loginState) {
        if (loginState is LoginState.Success) onLoginSuccess()
    }
    // Sans compte, l'appairage par QR démarre d'emblée ; un appairage approuvé ramène les
    // playlists du compte.
    LaunchedEffect(currentUser == null, manual) {
        // The keys are currentUser == null and manual, so this re-runs on logout or on leaving the
        // form. pairingState is read but is not a key, so an Expired or Error state never restarts
        // pairing by itself. The Idle check stops a pairing that is already Waiting from being
        // started again.
        if (currentUser == null && !manual && pairingState is PairingViewModel.State.Idle) pairingViewModel.start()
    }
    LaunchedEffect(pairingState) {
        // Only an Approved value triggers the playlist fetch; Waiting, Expired and Error pass
        // through with no call.
        if (pairingState is PairingViewModel.State.Approved) viewModel.fetchRemotePlaylists()
    }

    // Copied to a plain local because a delegated property cannot be smart-cast. The Loading check
    // and the Error cast below rely on this copy.
    val state = loginState
    if (state is LoginState.Loading) {
        // While loading, the whole screen is replaced and composition returns early. AccountPanel
        // and the dialog leave composition, so text typed into them is lost, but the values
        // remembered above this point survive. The loading view shows nomEnCours and the state's
        // import progress.
        TvPlaylistLoadingScreen(
            playlistName = nomEnCours.value,
            progress = state.importProgress,
        )
        return
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .padding(horizontal = 64.dp, vertical = 40.dp)
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            Row(verticalAlignment = Alignment.Bottom) {
                Text("powtv", color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold)
                Text(".", color = AccentRed, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold)
            }
            Spacer(Modifier.height(32.dp))
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.spacedBy(48.dp)
            ) {
                // onManual calls cancel on the pairing model before showing the form. onQrInstead
                // only clears manual, which leaves the effect above to call start again if the
                // pairing state is Idle.
                AccountPanel(
                    email = currentUser?.email,
                    manual = manual,
                    pairingState = pairingState,
                    pairUrl = pairingViewModel::pairUrl,
                    onNewCode = { pairingViewModel.start() },
                    onManual = { pairingViewModel.cancel(); manual = true },
                    onQrInstead = { manual = false },
                    onLogin = { email, password -> viewModel.loginWithEmail(email, password) },
                    onLogout = { viewModel.logoutEmail() },
                )
                // weight(1f) gives the playlist column all the width left after the fixed 400 dp
                // account panel and the 48 dp gap.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = stringResource(R.string.my_playlists),
                        color = Color.White,
                        fontSize = 28.sp,
                        fontWeight = FontWeight.Black
                    )
                    Spacer(Modifier.height(8.dp))
                    // The subtitle asks for a first playlist when the list is empty, and otherwise
                    // asks the user to pick one.
                    Text(
                        text = stringResource(
                            if (playlists.isEmpty()) R.string.add_first_playlist_desc else R.string.select_playlist_to_start
                        ),
                        color = TextMuted,
                        fontSize = 15.sp
                    )
                    (state as? LoginState.Error)?.let {
                        // Shown only while the login state is Error; the text is that state's
                        // message.
                        Spacer(Modifier.height(8.dp))
                        Text(it.message, color = AccentRed, fontSize = 14.sp)
                    }
                    Spacer(Modifier.height(20.dp))
                    // weight with fill = false lets the list be shorter than its share. With few
                    // playlists the add button sits just under them; with many, the list scrolls
                    // inside the remaining height.
                    LazyColumn(
                        modifier = Modifier.weight(1f, fill = false),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        contentPadding = PaddingValues(vertical = 4.dp)
                    ) {
                        // Items are keyed by playlist id, so Compose keeps each card's remembered
                        // state, such as a pending delete confirmation, with its playlist when the
                        // list changes. Compose requires those ids to be unique within the list.
                        // Each item's content receives the whole list, the login model and
                        // nomEnCours.
                        items(
                            count = playlists.size,
                            key = IndexedKeyLambda({ (it as SupabasePlaylist).id }, playlists),
                            contentType = IndexedContentTypeLambda(NullItemKey, playlists),
                        ) { index ->
                            PlaylistItemContent(playlists, viewModel, nomEnCours)(this, index)
                        }
                    }
                    Spacer(Modifier.height(20.dp))
                    // This button is the only place that sets showAddDialog to true.
                    Button(
                        onClick = { showAddDialog = true },
                        modifier = Modifier.width(320.dp),
                        content = TvLoginScreenSingletons.`lambda-1`
                    )
                }
            }
        }
    }

    if (showAddDialog) {
        // onAdd hides the dialog before passing the fields to addRemotePlaylist. The dialog does
        // no validation, so an empty name or URL is passed on as it is.
        AddPlaylistDialog(
            onDismiss = { showAddDialog = false },
            onAdd = { name, type, url, username, password ->
                showAddDialog = false
                viewModel.addRemotePlaylist(name, type, url, username, password)
            },
        )
    }
}

/**
 * Le compte : connecté, son e-mail et la déconnexion ; sinon l'appairage par QR code ou, à la
 * demande, la saisie de l'e-mail et du mot de passe.
 */
@Composable
private fun AccountPanel(
    email: String?,
    manual: Boolean,
    pairingState: PairingViewModel.State,
    pairUrl: (String) -> String,
    onNewCode: () -> Unit,
    onManual: () -> Unit,
    onQrInstead: () -> Unit,
    onLogin: (String, String) -> Unit,
    onLogout: () -> Unit,
) {
    // One FocusRequester is attached to whichever control leads the current branch: the logout
    // button when signed in, the e-mail field in manual mode, and otherwise the manual-entry
    // button rather than the QR code.
    val firstFocus = remember { FocusRequester() }
    // Re-runs whenever email or manual changes; for example, once a login fills email, focus moves
    // to the logout button. runCatching absorbs the exception requestFocus throws if the requester
    // is not attached yet.
    LaunchedEffect(email, manual) { runCatching { firstFocus.requestFocus() } }
    Column(
        modifier = Modifier
            .width(400.dp)
            .background(PanelBg, RoundedCornerShape(20.dp))
            .padding(28.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Text(
            text = if (email != null) stringResource(R.string.connected_as, email) else stringResource(R.string.not_connected),
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        when {
            email != null -> Button(
                onClick = onLogout,
                modifier = Modifier.fillMaxWidth().focusRequester(firstFocus),
                content = TvLoginScreenSingletons.`lambda-6`
            )
            manual -> {
                // Both fields are remembered inside the manual branch. Leaving it, through QR
                // instead or a login that sets email, discards them, and coming back starts empty.
                var mail by remember { mutableStateOf("") }
                var password by remember { mutableStateOf("") }
                // The e-mail is trimmed on every keystroke; the password below is kept exactly as
                // typed.
                CustomTvTextField(
                    value = mail,
                    onValueChange = { mail = it.trim() },
                    placeholder = stringResource(R.string.email),
                    modifier = Modifier.focusRequester(firstFocus),
                )
                CustomTvTextField(
                    value = password,
                    onValueChange = { password = it },
                    placeholder = stringResource(R.string.password),
                    visualTransformation = PasswordVisualTransformation(),
                )
                // Sends the current fields with no check for empty values.
                Button(
                    onClick = { onLogin(mail, password) },
                    modifier = Modifier.fillMaxWidth(),
                    content = TvLoginScreenSingletons.`lambda-4`
                )
                Button(
                    onClick = onQrInstead,
                    modifier = Modifier.fillMaxWidth(),
                    content = TvLoginScreenSingletons.`lambda-5`
                )
            }
            else -> {
                // Waiting shows a QR code built from pairUrl(code), the code itself and the
                // seconds left. Expired and Error offer a new code. Any other state, such as Idle
                // or Approved, shows the loading text.
                when (pairingState) {
                    is PairingViewModel.State.Waiting -> {
                        Box(
                            modifier = Modifier.size(220.dp).background(Color.White, RoundedCornerShape(12.dp)).padding(10.dp)
                        ) {
                            QrCodeImage(content = pairUrl(pairingState.code), modifier = Modifier.fillMaxSize())
                        }
                        Text(stringResource(R.string.scan_to_access), color = TextMuted, fontSize = 14.sp)
                        Text(pairingState.code, color = Color.White, fontSize = 30.sp, fontWeight = FontWeight.Black, letterSpacing = 4.sp)
                        Text("${pairingState.secondesRestantes} s", color = TextMuted, fontSize = 12.sp)
                    }
                    PairingViewModel.State.Expired, is PairingViewModel.State.Error -> Button(
                        onClick = onNewCode,
                        modifier = Modifier.fillMaxWidth(),
                        content = TvLoginScreenSingletons.`lambda-2`
                    )
                    else -> Text(stringResource(R.string.loading), color = TextMuted, fontSize = 14.sp)
                }
                // This button is rendered under every pairing state and holds the focus requester,
                // so focus always has a target in QR mode.
                Button(
                    onClick = onManual,
                    modifier = Modifier.fillMaxWidth().focusRequester(firstFocus),
                    content = TvLoginScreenSingletons.`lambda-3`
                )
            }
        }
    }
}

/**
 * Une playlist du compte : son nom et son type ; l'ouvrir la charge, la supprimer demande une
 * confirmation.
 */
@Composable
internal fun PlaylistCard(
    playlist: SupabasePlaylist,
    onOpen: () -> Unit,
    onDelete: () -> Unit,
) {
    // Keyed on playlist.id, so a card slot reused for another playlist starts with no pending
    // confirmation.
    var confirmDelete by remember(playlist.id) { mutableStateOf(false) }
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The open button takes the remaining width of the row; when focused it turns red and
        // scales to 1.02.
        Button(
            onClick = onOpen,
            modifier = Modifier.weight(1f),
            shape = ButtonDefaults.shape(RoundedCornerShape(14.dp)),
            colors = ButtonDefaults.colors(
                containerColor = PanelBg,
                contentColor = Color.White,
                focusedContainerColor = AccentRed,
                focusedContentColor = Color.White,
            ),
            scale = ButtonDefaults.scale(focusedScale = 1.02f),
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 14.dp)
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(playlist.name, fontSize = 17.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(
                    // Tout type autre que "xtream" est une liste M3U, comme à l'ouverture.
                    text = if (playlist.type == "xtream") stringResource(R.string.xtream_codes) else stringResource(R.string.m3u_link),
                    fontSize = 12.sp,
                    color = Color.White.copy(alpha = 0.6f)
                )
            }
        }
        // Delete takes two steps. The first press only sets confirmDelete. The next row offers
        // cancel, which clears it, and confirm, which clears it and then calls onDelete.
        if (confirmDelete) {
            Button(onClick = { confirmDelete = false }, content = TvLoginScreenSingletons.`lambda-9`)
            Button(onClick = { confirmDelete = false; onDelete() }, content = TvLoginScreenSingletons.`lambda-10`)
        } else {
            Button(onClick = { confirmDelete = true }) {
                Text(stringResource(R.string.delete))
            }
        }
    }
}

/** Ajout d'une playlist à la main : type (Xtream Codes ou M3U), nom, adresse et identifiants. */
@Composable
private fun AddPlaylistDialog(
    onDismiss: () -> Unit,
    onAdd: (name: String, type: String, url: String, username: String?, password: String?) -> Unit,
) {
    // Type starts as "xtream". Switching type keeps every field's text, so credentials typed under
    // Xtream stay in state when M3U is chosen, though they are not sent.
    var type by remember { mutableStateOf("xtream") }
    var name by remember { mutableStateOf("") }
    var url by remember { mutableStateOf("") }
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    val firstFocus = remember { FocusRequester() }
    // Focus goes to the Xtream button once, when the dialog opens; runCatching covers the
    // requester not being attached yet.
    LaunchedEffect(Unit) { runCatching { firstFocus.requestFocus() } }
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .width(520.dp)
                .background(Color(0xFF1A1A1A), RoundedCornerShape(20.dp))
                .padding(28.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(stringResource(R.string.add_playlist), color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                TypeButton(stringResource(R.string.xtream_codes), type == "xtream", Modifier.focusRequester(firstFocus)) { type = "xtream" }
                TypeButton(stringResource(R.string.m3u_link), type == "m3u", Modifier) { type = "m3u" }
            }
            // The name is kept as typed, while the URL and username are trimmed on each change.
            CustomTvTextField(value = name, onValueChange = { name = it }, placeholder = stringResource(R.string.playlist_name))
            CustomTvTextField(
                value = url,
                onValueChange = { url = it.trim() },
                placeholder = stringResource(if (type == "xtream") R.string.server_url else R.string.m3u_url),
            )
            // The credential fields exist only for Xtream, and the URL placeholder above also
            // switches between server URL and M3U URL.
            if (type == "xtream") {
                CustomTvTextField(value = username, onValueChange = { username = it.trim() }, placeholder = stringResource(R.string.username))
                CustomTvTextField(
                    value = password,
                    onValueChange = { password = it },
                    placeholder = stringResource(R.string.password),
                    visualTransformation = PasswordVisualTransformation(),
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.End)
            ) {
                // Cancel calls the same onDismiss that the Dialog uses for a back press or a tap
                // outside it.
                Button(onClick = onDismiss, modifier = Modifier.width(160.dp), content = TvLoginScreenSingletons.`lambda-7`)
                Button(
                    onClick = {
                        // Une liste M3U n'a pas d'identifiants.
                        if (type == "xtream") onAdd(name, type, url, username, password)
                        else onAdd(name, type, url, null, null)
                    },
                    modifier = Modifier.width(160.dp),
                    content = TvLoginScreenSingletons.`lambda-8`
                )
            }
        }
    }
}

/**
 * A selected type shows a faint red tint and a bold label. Focus paints the button full red
 * whatever the selection, so only unfocused buttons show which type is chosen.
 */
@Composable
private fun TypeButton(label: String, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = modifier,
        colors = ButtonDefaults.colors(
            containerColor = if (selected) AccentRed.copy(alpha = 0.25f) else Color.White.copy(alpha = 0.08f),
            contentColor = if (selected) Color.White else TextMuted,
            focusedContainerColor = AccentRed,
            focusedContentColor = Color.White,
        )
    ) {
        Text(label, fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal)
    }
}
