/*
 * Builds the TV profile chooser: it collects the view model's flows, draws a row of profile tiles
 * plus an add tile, and shows at most one overlay (PIN pad, profile editor or playlist picker),
 * picked by a single overlay state. A tile click goes through choisir, then entrer, then
 * entrerVraiment, which asks the model for a destination and calls onProfileSelected or onLogout.
 * Overlays report back only through callbacks that replace or clear that overlay state and call
 * model methods. While an overlay is shown, the tile column cannot take focus. The PIN pad and
 * playlist picker keep their state in MutableState objects, which they share with top-level
 * helpers and key handler objects so all of them act on the same code and cursor.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Lock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.Border
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.model.UserProfile
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.tv.ui.components.CustomTvTextField
import com.jalranor.powtv_mobile.tv.ui.components.DiceBear
import com.jalranor.powtv_mobile.tv.ui.components.ProfileAvatarContent
import com.jalranor.powtv_mobile.tv.ui.components.TvPlaylistLoadingScreen
import com.jalranor.powtv_mobile.tv.ui.screens.login.PowtvScanLogo
import com.jalranor.powtv_mobile.ui.viewmodel.WhoIsWatchingViewModel
import java.util.UUID

/**
 * Accent color for the active-profile ring, error texts, the PIN pad cursor, checked playlist
 * badges and the editor's save button.
 */
private val WiwAccent = Color(0xFFE50914)
/**
 * Grey for secondary texts such as loading, hints and the add tile label.
 */
private val WiwMuted = Color(0xFF8A8A8A)
/**
 * Background of the centered panel that WiwOverlayBox draws for every overlay.
 */
private val WiwPanel = Color(0xFF16161B)

/** Pavé du code PIN : trois rangées de chiffres, puis effacer, 0 et valider. */
private val WIW_KEYPAD = listOf(
    listOf("1", "2", "3"),
    listOf("4", "5", "6"),
    listOf("7", "8", "9"),
    listOf("del", "0", "ok"),
)

/** Au plus quatre profils, comme sur le téléphone ; la tuile « Ajouter » disparaît au-delà. */
private const val WIW_MAX_PROFILES = 4

/**
 * « Qui regarde ? » sur TV : les profils de l'appareil, leur code PIN (pavé au D-pad), leur
 * édition (nom, avatar, PIN, playlists, suppression) et le choix des playlists d'un profil qui
 * n'en a pas. Entrer avec un profil mène à [onProfileSelected] ; sans playlist utilisable, à
 * [onLogout] (l'écran de connexion, où l'on ajoute une playlist). [isEditMode] ouvre l'écran en
 * mode gestion, où choisir un profil l'édite.
 */
@Composable
fun TvWhoIsWatchingScreen(
    onProfileSelected: () -> Unit,
    onLogout: () -> Unit,
    isEditMode: Boolean = false,
    model: WhoIsWatchingViewModel = hiltViewModel(),
) {
    // Each flow is collected as Compose state, so any emission from the model recomposes the
    // screen. busy and syncProgress decide whether the loading screen replaces everything else.
    val profiles by model.profiles.collectAsState()
    val activeProfileId by model.activeProfileId.collectAsState()
    val busy by model.busy.collectAsState()
    val initialized by model.initialized.collectAsState()
    val error by model.error.collectAsState()
    val syncProgress by model.syncProgress.collectAsState()
    val syncingPlaylistName by model.syncingPlaylistName.collectAsState()
    val devicePlaylists by model.devicePlaylists.collectAsState()

    // Holds at most one overlay at a time; None means the tile row owns the D-pad. Assigning any
    // other value shows that overlay and, through the focusProperties on the tile column, stops
    // the tiles from taking focus.
    var overlay by remember { mutableStateOf<WiwOverlay>(WiwOverlay.None) }
    // Starts from isEditMode but is local state after that. The manage button toggles it, and a
    // later change of the isEditMode argument is ignored because this remember has no key.
    var editMode by remember { mutableStateOf(isEditMode) }
    // Attached to the first profile tile, or to the add tile when there are no profiles. With at
    // most three profiles the first tile holds it, and with none the add tile does, so the row
    // always has a target once it is drawn.
    val firstTileFocus = remember { FocusRequester() }

    // Playlists dont le profil est propriétaire ou qu'il utilise.
    fun playlistsDe(profile: UserProfile): List<String> =
        devicePlaylists
            .filter { it.ownerProfileId == profile.id || profile.usedPlaylistIds.contains(it.id) }
            .map { it.id }

    // Skips the playlist check that entrer makes. Navigation happens only inside the callback
    // passed to selectProfile: MAIN calls onProfileSelected and PLAYLIST_SELECTION calls onLogout.
    fun entrerVraiment(profile: UserProfile) {
        model.selectProfile(profile) { destination ->
            when (destination) {
                WhoIsWatchingViewModel.Destination.MAIN -> onProfileSelected()
                WhoIsWatchingViewModel.Destination.PLAYLIST_SELECTION -> onLogout()
            }
        }
    }

    // Avec plusieurs playlists sur l'appareil et aucune à ce profil, il les choisit d'abord.
    fun entrer(profile: UserProfile) {
        // Example: with three device playlists and a profile that neither owns nor uses any,
        // playlistsDe returns an empty list and the picker opens with entrerApres = true. With
        // exactly one device playlist, the profile goes straight to entrerVraiment even when it
        // has none.
        if (devicePlaylists.size > 1 && playlistsDe(profile).isEmpty()) {
            overlay = WiwOverlay.Playlists(profile, entrerApres = true)
        } else {
            entrerVraiment(profile)
        }
    }

    // Un profil verrouillé demande d'abord son PIN ; en mode gestion, choisir un profil l'édite.
    fun choisir(profile: UserProfile) {
        // The PIN test comes before edit mode, so a locked profile cannot reach the editor without
        // its code. The Unlock overlay's onSubmit then decides between the editor and entering,
        // based on editMode.
        when {
            profile.hasPin -> overlay = WiwOverlay.Unlock(profile)
            editMode -> overlay = WiwOverlay.Editor(profile)
            else -> entrer(profile)
        }
    }

    // Keyed on both values, so focus goes back to the first tile once the model finishes
    // initializing and again each time an overlay closes to None. runCatching absorbs the
    // exception requestFocus throws when no node is attached to the requester, for instance while
    // the loading screen replaces the row.
    LaunchedEffect(initialized, overlay) {
        if (initialized && overlay == WiwOverlay.None) runCatching { firstTileFocus.requestFocus() }
    }

    // While busy or syncing, the loading screen takes the whole screen and the function returns
    // early, so no overlay is drawn. overlay and editMode are remembered above this return, so
    // they keep their values for when it ends.
    if (busy || syncProgress != null) {
        // An empty name is passed when the model has no playlist name to show.
        TvPlaylistLoadingScreen(playlistName = syncingPlaylistName ?: "", progress = syncProgress)
        return
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.Center
    ) {
        // Before initialization only the logo and loading text are drawn. The overlay when-block
        // below is outside this if, so it still runs.
        if (!initialized) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                PowtvScanLogo()
                Spacer(Modifier.height(24.dp))
                Text(stringResource(R.string.loading), color = WiwMuted, fontSize = 14.sp)
            }
        } else {
            // Sous une superposition (éditeur, PIN, playlists), rien ne prend le curseur ni OK.
            Column(Modifier.focusProperties { canFocus = overlay == WiwOverlay.None }, horizontalAlignment = Alignment.CenterHorizontally) {
                // The title follows editMode, as does the label of the toggle button further down.
                Text(
                    text = stringResource(if (editMode) R.string.profile_manage else R.string.who_is_watching),
                    color = Color.White,
                    fontSize = 40.sp,
                    fontWeight = FontWeight.Black
                )
                Spacer(Modifier.height(48.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(36.dp)) {
                    // Only the first WIW_MAX_PROFILES profiles get a tile, so any extra profile
                    // from the model is not drawn. Index 0 carries firstTileFocus.
                    profiles.take(WIW_MAX_PROFILES).forEachIndexed { index, profile ->
                        WiwProfileTile(
                            profile = profile,
                            isActive = profile.id == activeProfileId,
                            modifier = if (index == 0) Modifier.focusRequester(firstTileFocus) else Modifier,
                            onClick = { choisir(profile) },
                        )
                    }
                    // The add tile shows only below the limit. Example: with three profiles it is
                    // the fourth tile; with four it is gone. With an empty list it carries
                    // firstTileFocus instead.
                    if (profiles.size < WIW_MAX_PROFILES) {
                        WiwAddTile(
                            modifier = if (profiles.isEmpty()) Modifier.focusRequester(firstTileFocus) else Modifier,
                            onClick = { overlay = WiwOverlay.Editor(null) },
                        )
                    }
                }
                Spacer(Modifier.height(48.dp))
                // Toggling editMode changes the title, this label and what choisir does on the
                // next click. It leaves any open overlay as it is.
                Button(onClick = { editMode = !editMode }) {
                    Text(stringResource(if (editMode) R.string.validate else R.string.profile_manage))
                }
                // error is a code string from the model. Only "missing_name" and "limit" have
                // their own message; every other code shows the generic one. The button under it
                // clears the code through the model.
                error?.let { code ->
                    Spacer(Modifier.height(24.dp))
                    Text(
                        text = when (code) {
                            "missing_name" -> stringResource(R.string.profile_name_required)
                            "limit" -> stringResource(R.string.profile_limit_reached)
                            else -> stringResource(R.string.profile_error_generic)
                        },
                        color = WiwAccent,
                        fontSize = 15.sp
                    )
                    Button(onClick = { model.clearError() }) { Text(stringResource(R.string.validate)) }
                }
            }
        }

        // current is the overlay value at this composition, so it smart-casts and every callback
        // below works on this value, not on whatever overlay holds later. The Unlock branch is
        // wrapped in key(profile id), so each profile's PIN pad has its own remembered state.
        when (val current = overlay) {
            WiwOverlay.None -> Unit
            is WiwOverlay.Unlock -> key(current.profile.id) { WiwPinPad(
                title = stringResource(R.string.profile_pin_enter, current.profile.name.ifBlank { "?" }),
                onCancel = { overlay = WiwOverlay.None },
                onSubmit = { entered ->
                    if (model.verifyPin(current.profile, entered)) {
                        // En mode gestion, le PIN vérifié ouvre l'éditeur ; sinon on entre.
                        if (editMode) {
                            // A correct PIN in manage mode switches straight to the editor without
                            // passing through None.
                            overlay = WiwOverlay.Editor(current.profile)
                        } else {
                            // Cleared before calling entrer, because entrer may set overlay again
                            // to the playlist picker. In the reverse order, that picker would
                            // close at once.
                            overlay = WiwOverlay.None
                            entrer(current.profile)
                        }
                        // This result goes back to wiwPinPadSubmit: true keeps the pad as it is,
                        // false clears the digits and shows the error.
                        true
                    } else {
                        false
                    }
                },
            ) }
            is WiwOverlay.Editor -> WiwProfileEditor(
                existing = current.existing,
                onCancel = { overlay = WiwOverlay.None },
                onSave = { name, avatarKey, pinAction ->
                    val existing = current.existing
                    if (existing == null) {
                        // Only a Set action carries a PIN for a new profile; Keep and Remove pass
                        // null. The callback receives the created profile or null. On null the
                        // overlay closes and nothing else happens.
                        model.addProfile(name, avatarKey, (pinAction as? PinAction.Set)?.pin) { created ->
                            overlay = WiwOverlay.None
                            // Une seule playlist : elle est liée d'office ; plusieurs : le profil
                            // les choisit ; aucune : le modèle décide.
                            if (created != null) {
                                when {
                                    // Example: one device playlist is attached by its id and the
                                    // profile enters once that finishes. Two or more open the
                                    // picker with entrerApres. Zero goes straight to
                                    // entrerVraiment, where the model's destination decides.
                                    devicePlaylists.size == 1 ->
                                        model.attachPlaylistsTo(created, listOf(devicePlaylists.first().id)) {
                                            entrerVraiment(created)
                                        }
                                    devicePlaylists.size > 1 -> overlay = WiwOverlay.Playlists(created, entrerApres = true)
                                    else -> entrerVraiment(created)
                                }
                            }
                        }
                    } else {
                        // For an existing profile the last two arguments are the new PIN or null,
                        // and a flag that is false only for Keep. The overlay closes right after
                        // the call, without waiting for any result.
                        when (pinAction) {
                            PinAction.Keep -> model.saveProfileEdits(existing, name, avatarKey, null, false)
                            PinAction.Remove -> model.saveProfileEdits(existing, name, avatarKey, null, true)
                            is PinAction.Set -> model.saveProfileEdits(existing, name, avatarKey, pinAction.pin, true)
                        }
                        overlay = WiwOverlay.None
                    }
                },
                // Suppression possible seulement s'il reste un autre profil.
                onDelete = current.existing?.takeIf { profiles.size > 1 }?.let { existing ->
                    { model.deleteProfile(existing) { overlay = WiwOverlay.None } }
                },
                onPlaylists = current.existing?.let { existing ->
                    { overlay = WiwOverlay.Playlists(existing, entrerApres = false) }
                },
            )
            is WiwOverlay.Playlists -> {
                // Remembered per profile and per device playlist list, so it stays the set of ids
                // attached when the picker opened. It seeds the picker and is compared with the
                // final choice.
                val initialIds = remember(current.profile, devicePlaylists) { playlistsDe(current.profile) }
                WiwPlaylistPicker(
                    playlists = devicePlaylists,
                    initialIds = initialIds,
                    onValider = { ids ->
                        model.attachPlaylistsTo(current.profile, ids, current.entrerApres) {
                            // The overlay closes inside the model's completion callback. With
                            // entrerApres, an empty choice leads to onLogout rather than entering.
                            // Otherwise only new ids are imported: initial [a], chosen [a, b]
                            // imports [b].
                            overlay = WiwOverlay.None
                            if (current.entrerApres) {
                                if (ids.isEmpty()) onLogout() else entrerVraiment(current.profile)
                            } else {
                                // Seules les playlists cochées ici sont importées.
                                model.importerPlaylists(ids.filter { it !in initialIds })
                            }
                        }
                    },
                    onCancel = {
                        overlay = WiwOverlay.None
                        if (current.entrerApres) onLogout()
                    },
                )
            }
        }
    }
}

/** Tuile d'un profil : son avatar dans un cercle (anneau rouge si actif), un cadenas s'il a un PIN. */
@Composable
private fun WiwProfileTile(
    profile: UserProfile,
    isActive: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // Mirrors the card's focus from onFocusChanged. It drives both the avatar's focused look and
    // the name's color and weight.
    var focused by remember { mutableStateOf(false) }
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // At rest the card shows a thick accent ring when active and a faint thin ring otherwise.
        // Focus replaces either one with a white 3dp ring and scales the card to 1.08. The profile
        // name becomes its content description.
        Card(
            onClick = onClick,
            modifier = modifier
                .size(150.dp)
                .onFocusChanged { focused = it.isFocused }
                .semantics { contentDescription = profile.name },
            shape = CardDefaults.shape(CircleShape),
            colors = CardDefaults.colors(containerColor = Color.Transparent),
            scale = CardDefaults.scale(focusedScale = 1.08f),
            border = CardDefaults.border(
                border = Border(BorderStroke(if (isActive) 3.dp else 1.dp, if (isActive) WiwAccent else Color.White.copy(alpha = 0.15f)), shape = CircleShape),
                focusedBorder = Border(BorderStroke(3.dp, Color.White), shape = CircleShape),
            ),
        ) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // No profile color is given, and the profile id serves as the fallback seed for
                // the avatar.
                ProfileAvatarContent(
                    avatarKey = profile.avatarKey,
                    profileColor = null,
                    name = profile.name,
                    seedFallback = profile.id,
                    size = 64.dp,
                    fontSize = 52.sp,
                    focused = focused,
                )
                // Petit cadenas si le profil a un code PIN.
                if (profile.hasPin) {
                    // Lock badge pinned to the bottom-end corner of the circle, drawn over the
                    // avatar.
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(10.dp)
                            .size(30.dp)
                            .clip(CircleShape)
                            .background(Color(0xCC000000)),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(Icons.Filled.Lock, contentDescription = null, tint = Color.White, modifier = Modifier.size(16.dp))
                    }
                }
            }
        }
        Spacer(Modifier.height(14.dp))
        // The name stays bright and bold while the tile is focused or active. It is limited to one
        // line and ends with an ellipsis when too long.
        Text(
            text = profile.name,
            color = if (focused || isActive) Color.White else Color.White.copy(alpha = 0.7f),
            fontSize = 18.sp,
            fontWeight = if (focused || isActive) FontWeight.Bold else FontWeight.Normal,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/** Tuile « Ajouter » : ouvre l'éditeur d'un nouveau profil. */
@Composable
private fun WiwAddTile(modifier: Modifier, onClick: () -> Unit) {
    // Read once and used both as the visible label and as the card's content description.
    val label = stringResource(R.string.add)
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Card(
            onClick = onClick,
            modifier = modifier.size(150.dp).semantics { contentDescription = label },
            shape = CardDefaults.shape(CircleShape),
            colors = CardDefaults.colors(containerColor = Color.White.copy(alpha = 0.06f)),
            border = CardDefaults.border(
                border = Border(BorderStroke(1.dp, Color.White.copy(alpha = 0.2f)), shape = CircleShape),
                focusedBorder = Border(BorderStroke(3.dp, Color.White), shape = CircleShape),
            ),
        ) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Icon(Icons.Filled.Add, contentDescription = null, tint = Color.White, modifier = Modifier.size(56.dp))
            }
        }
        Spacer(Modifier.height(14.dp))
        Text(label, color = WiwMuted, fontSize = 18.sp)
    }
}

/** Un avatar proposé dans l'éditeur : cerclé de rouge quand il est choisi. */
@Composable
internal fun WiwAvatarTile(
    key: String,
    name: String,
    avatarSeed: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Focus state passed to ProfileAvatarContent so the avatar can react to the D-pad cursor.
    var focused by remember { mutableStateOf(false) }
    // An unselected avatar has a zero-width transparent border. A selected one has an accent ring.
    // Focus always shows a white ring on top of either.
    Card(
        onClick = onClick,
        modifier = modifier
            .size(72.dp)
            .onFocusChanged { focused = it.isFocused },
        shape = CardDefaults.shape(CircleShape),
        colors = CardDefaults.colors(containerColor = Color.Transparent),
        border = CardDefaults.border(
            border = Border(BorderStroke(if (selected) 3.dp else 0.dp, if (selected) WiwAccent else Color.Transparent), shape = CircleShape),
            focusedBorder = Border(BorderStroke(3.dp, Color.White), shape = CircleShape),
        ),
    ) {
        ProfileAvatarContent(
            avatarKey = key,
            profileColor = null,
            name = name,
            seedFallback = avatarSeed,
            size = 36.dp,
            fontSize = 28.sp,
            focused = focused,
        )
    }
}

/** Ajoute un chiffre au code (quatre au plus) ; le code complet place le curseur sur « ok ». */
internal fun wiwPinPadAppend(
    showError: MutableState<Boolean>,
    pin: MutableState<String>,
    kbRow: MutableState<Int>,
    kbCol: MutableState<Int>,
    digit: String,
) {
    // A complete code ignores further digits, so at most four are ever stored.
    if (pin.value.length >= 4) return
    pin.value += digit
    // Any new digit hides the previous wrong-PIN message.
    showError.value = false
    // Example: appending "4" to "123" reaches length 4, so the cursor moves to the last row and to
    // column 2, where "ok" sits, and the next OK press submits.
    if (pin.value.length == 4) {
        kbRow.value = WIW_KEYPAD.lastIndex
        kbCol.value = WIW_KEYPAD.last().indexOf("ok")
    }
}

/** Valide le code : incomplet ou refusé, il est effacé et l'erreur s'affiche. */
internal fun wiwPinPadSubmit(
    onSubmit: (String) -> Boolean,
    pin: MutableState<String>,
    showError: MutableState<Boolean>,
) {
    // onSubmit is called only with exactly four digits. Example: "12" never reaches onSubmit; it
    // is cleared and the error shows, just like a refused code.
    if (pin.value.length == 4 && onSubmit(pin.value)) return
    pin.value = ""
    showError.value = true
}

/** Coche ou décoche une playlist ; l'ordre des cochées est l'ordre de choix. */
internal fun SnapshotStateList<String>.wiwPlaylistPickerBasculer(id: String) {
    // remove returns true when the id was present, so a second press unchecks it. Otherwise the id
    // is appended at the end. Example: checking a then b gives [a, b]; unchecking a leaves [b],
    // and b's badge becomes 1.
    if (!remove(id)) add(id)
}

/** Pavé PIN au D-pad : flèches pour le curseur, OK pour la touche, chiffres directs, Retour pour fermer. */
@Composable
private fun WiwPinPad(title: String, onCancel: () -> Unit, onSubmit: (String) -> Boolean) {
    // Kept as MutableState objects rather than delegated vars, so the same instances reach the key
    // handler and the append and submit helpers.
    val pin = remember { mutableStateOf("") }
    val showError = remember { mutableStateOf(false) }
    // Row and column of the cursor in WIW_KEYPAD, starting on "1". It is only a highlight and not
    // Compose focus.
    val kbRow = remember { mutableStateOf(0) }
    val kbCol = remember { mutableStateOf(0) }
    val focus = remember { FocusRequester() }
    // Rebuilt on every recomposition with the current callbacks and states. onPreviewKeyEvent
    // gives it each key event before the column's own handling.
    val handler = WiwPinPadKeyHandler(onCancel, WIW_KEYPAD, showError, pin, kbRow, kbCol, onSubmit)
    // Requested once, when the pad first appears, so key presses reach the column without the user
    // moving the cursor.
    LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }

    // Used by clicks on the keys. "del" removes the last digit and hides the error; on an empty
    // code it only hides the error.
    fun appuyer(key: String) {
        when (key) {
            "del" -> { pin.value = pin.value.dropLast(1); showError.value = false }
            "ok" -> wiwPinPadSubmit(onSubmit, pin, showError)
            else -> wiwPinPadAppend(showError, pin, kbRow, kbCol, key)
        }
    }

    WiwOverlayBox {
        Column(
            modifier = Modifier
                .focusRequester(focus)
                .onPreviewKeyEvent(handler)
                .focusable(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(title, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(20.dp))
            // Les cases remplies en blanc, les autres en gris.
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                // Example: with pin "12", dots 0 and 1 are drawn white and dots 2 and 3 stay dim.
                repeat(4) { i ->
                    Box(
                        modifier = Modifier
                            .size(18.dp)
                            .clip(CircleShape)
                            .background(if (i < pin.value.length) Color.White else Color.White.copy(alpha = 0.2f))
                    )
                }
            }
            if (showError.value) {
                Spacer(Modifier.height(12.dp))
                Text(stringResource(R.string.profile_pin_wrong), color = WiwAccent, fontSize = 15.sp)
            }
            Spacer(Modifier.height(20.dp))
            WIW_KEYPAD.forEachIndexed { r, ligne ->
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    ligne.forEachIndexed { c, key ->
                        val surCurseur = r == kbRow.value && c == kbCol.value
                        // A click first moves the cursor to that key, then presses it, so the
                        // highlight matches the last key used.
                        Box(
                            modifier = Modifier
                                .padding(vertical = 5.dp)
                                .size(width = 84.dp, height = 56.dp)
                                .clip(RoundedCornerShape(12.dp))
                                .background(if (surCurseur) WiwAccent else Color.White.copy(alpha = 0.08f))
                                .clickable(onClick = { kbRow.value = r; kbCol.value = c; appuyer(key) }),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = when (key) {
                                    "del" -> "⌫"
                                    "ok" -> stringResource(R.string.validate)
                                    else -> key
                                },
                                color = Color.White,
                                fontSize = if (key == "ok") 15.sp else 22.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                    }
                }
            }
        }
    }
}

/** Création ou édition d'un profil : nom, avatar, code PIN, playlists et suppression. */
@Composable
private fun WiwProfileEditor(
    existing: UserProfile?,
    onCancel: () -> Unit,
    onSave: (name: String, avatarKey: String, pinAction: PinAction) -> Unit,
    onDelete: (() -> Unit)?,
    onPlaylists: (() -> Unit)?,
) {
    // Every piece of editor state is keyed on existing, so switching to another profile, or to a
    // new one, resets the name, avatar, PIN choice, typed PIN and delete confirmation.
    val name = remember(existing) { mutableStateOf(existing?.name ?: "") }
    // A new profile gets a random seed; an existing one reuses its id. The seed drives the default
    // avatar and every avatar offered below.
    val avatarSeed = remember(existing) { mutableStateOf(existing?.id ?: UUID.randomUUID().toString()) }
    // An existing profile keeps its avatar key; a new one starts with DiceBear's default key for
    // the seed.
    val avatarKey = remember(existing) { mutableStateOf(existing?.avatarKey ?: DiceBear.defaultKey(avatarSeed.value)) }
    var pinAction by remember(existing) { mutableStateOf<PinAction>(PinAction.Keep) }
    var newPin by remember(existing) { mutableStateOf("") }
    var confirmDelete by remember(existing) { mutableStateOf(false) }
    // These requesters wire D-pad down moves: name to the first avatar, PIN choice to the PIN
    // field, PIN field to save.
    val nameFocus = remember { FocusRequester() }
    val avatarFocus = remember { FocusRequester() }
    val pinFocus = remember { FocusRequester() }
    val saveFocus = remember { FocusRequester() }
    // Bas depuis un choix de PIN : le champ du PIN quand il est ouvert.
    val toPinField = Modifier.focusProperties { if (pinAction is PinAction.Set) down = pinFocus }
    // One key per DiceBear style for this seed. It is recomputed only when the seed changes, which
    // for a given profile never happens after creation.
    val avatars = remember(avatarSeed.value) { DiceBear.styles.map { DiceBear.keyFor(it, avatarSeed.value) } }
    // The name field takes focus as soon as the editor opens.
    LaunchedEffect(Unit) { runCatching { nameFocus.requestFocus() } }

    WiwOverlayBox {
        Column(modifier = Modifier.width(720.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            Text(
                stringResource(if (existing == null) R.string.profile_new_title else R.string.profile_edit_title),
                color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold
            )
            CustomTvTextField(
                value = name.value,
                onValueChange = { name.value = it },
                placeholder = stringResource(R.string.profile_name_hint),
                // Bas : le premier avatar de la grille.
                modifier = Modifier.focusRequester(nameFocus).focusProperties { down = avatarFocus },
            )
            Text(stringResource(R.string.profile_choose_avatar), color = WiwMuted, fontSize = 14.sp)
            // Eight fixed columns. The key lambda uses the avatar key string itself as the item
            // key, and every item spans one column.
            LazyVerticalGrid(
                columns = GridCells.Fixed(8),
                // La grille (qui défile) cède la hauteur qui manque quand le champ du PIN est ouvert.
                modifier = Modifier.fillMaxWidth().weight(1f, fill = false).heightIn(max = 170.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                items(
                    count = avatars.size,
                    key = WiwProfileEditorItemKey({ _, item -> item as String }, avatars),
                    span = WiwProfileEditorItemSpan({ _, _, _ -> GridItemSpan(1) }, avatars),
                    contentType = WiwProfileEditorItemContentType(avatars),
                ) { index ->
                    WiwProfileEditorItem(avatars, avatarFocus, name, avatarSeed, avatarKey)(this, index)
                }
            }
            // Code PIN : garder, retirer ou (re)définir.
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                // Remove is offered only when the existing profile already has a PIN. A second
                // press goes back to Keep.
                if (existing?.hasPin == true) {
                    WiwChoice(stringResource(R.string.profile_pin_remove), pinAction == PinAction.Remove, toPinField) {
                        pinAction = if (pinAction == PinAction.Remove) PinAction.Keep else PinAction.Remove
                    }
                }
                WiwChoice(
                    stringResource(if (existing?.hasPin == true) R.string.profile_pin_change else R.string.profile_pin_set),
                    pinAction is PinAction.Set, toPinField
                ) {
                    // Switching to Set reuses whatever newPin already holds, so a code typed
                    // earlier survives turning Set off and on.
                    pinAction = if (pinAction is PinAction.Set) PinAction.Keep else PinAction.Set(newPin)
                }
            }
            if (pinAction is PinAction.Set) {
                CustomTvTextField(
                    value = newPin,
                    onValueChange = { v ->
                        newPin = v.filter { it.isDigit() }.take(4)
                        pinAction = PinAction.Set(newPin)
                    },
                    placeholder = stringResource(R.string.profile_pin_new),
                    visualTransformation = PasswordVisualTransformation(),
                    modifier = Modifier.focusRequester(pinFocus).focusProperties { down = saveFocus },
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Button(
                    onClick = {
                        // Un PIN incomplet n'est pas enregistré : le PIN actuel est gardé.
                        val action = (pinAction as? PinAction.Set)?.takeIf { it.pin.length != 4 }?.let { PinAction.Keep } ?: pinAction
                        onSave(name.value.trim(), avatarKey.value, action)
                    },
                    modifier = Modifier.focusRequester(saveFocus),
                    colors = ButtonDefaults.colors(
                        containerColor = WiwAccent, contentColor = Color.White,
                        focusedContainerColor = Color.White, focusedContentColor = Color.Black,
                    ),
                ) { Text(stringResource(R.string.save)) }
                // Both buttons depend on callbacks from the caller. For a new profile both are
                // null, and delete is also null when only one profile remains.
                if (onPlaylists != null) {
                    Button(onClick = onPlaylists) { Text(stringResource(R.string.profile_playlists_title)) }
                }
                if (onDelete != null) {
                    // Deleting takes two presses: the first sets confirmDelete and swaps the
                    // label, the second calls onDelete.
                    if (confirmDelete) {
                        Button(onClick = onDelete) { Text(stringResource(R.string.profile_delete_confirm)) }
                    } else {
                        Button(onClick = { confirmDelete = true }) { Text(stringResource(R.string.profile_delete)) }
                    }
                }
                Button(onClick = onCancel) { Text(stringResource(R.string.cancel)) }
            }
        }
    }
}

/**
 * Toggle-style button: when selected it shows a tinted container and a bold label, and focus
 * always shows the full accent color.
 */
@Composable
private fun WiwChoice(label: String, selected: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = modifier,
        colors = ButtonDefaults.colors(
            containerColor = if (selected) WiwAccent.copy(alpha = 0.3f) else Color.White.copy(alpha = 0.08f),
            contentColor = Color.White,
            focusedContainerColor = WiwAccent,
            focusedContentColor = Color.White,
        ),
    ) { Text(label, fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal) }
}

/**
 * Choix des playlists d'un profil, au D-pad : haut/bas déplacent le curseur sur les playlists puis
 * le bouton de validation, OK coche ou valide, Retour annule.
 */
@Composable
private fun WiwPlaylistPicker(
    playlists: List<Profile>,
    initialIds: List<String>,
    onValider: (List<String>) -> Unit,
    onCancel: () -> Unit,
) {
    // The checked ids start from initialIds in their order. They are rebuilt if the playlists or
    // initialIds change while the picker is open.
    val cochees = remember(playlists, initialIds) { mutableStateListOf<String>().apply { addAll(initialIds) } }
    // Ranges from 0 to playlists.size, where that last index stands for the save row. Example:
    // with three playlists, 0 to 2 are rows and 3 is save.
    val curseur = remember { mutableStateOf(0) }
    val focus = remember { FocusRequester() }
    // Receives the same list and cursor that the rows draw from, so moves and checks made by key
    // press show up here.
    val handler = WiwPlaylistPickerKeyHandler(onCancel, playlists.size, cochees, onValider, playlists, curseur)
    LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }

    WiwOverlayBox {
        Column(
            modifier = Modifier
                .width(560.dp)
                .focusRequester(focus)
                .onPreviewKeyEvent(handler)
                .focusable(),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(stringResource(R.string.profile_playlists_title), color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            Text(stringResource(R.string.profile_playlists_hint), color = WiwMuted, fontSize = 14.sp)
            if (playlists.isEmpty()) {
                Text(stringResource(R.string.current_list_empty), color = WiwMuted, fontSize = 14.sp)
            }
            // n is the position in the checked list: -1 means unchecked, otherwise the badge shows
            // n + 1.
            playlists.forEachIndexed { i, pl ->
                val n = cochees.indexOf(pl.id)
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (curseur.value == i) Color.White.copy(alpha = 0.12f) else Color.Transparent)
                        .clickable { curseur.value = i; cochees.wiwPlaylistPickerBasculer(pl.id) }
                        .padding(horizontal = 14.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Pastille numérotée dans l'ordre de choix.
                    Box(
                        modifier = Modifier
                            .size(28.dp)
                            .clip(CircleShape)
                            .background(if (n >= 0) WiwAccent else Color.Transparent)
                            .border(2.dp, if (n >= 0) WiwAccent else Color.White.copy(alpha = 0.4f), CircleShape),
                        contentAlignment = Alignment.Center
                    ) { if (n >= 0) Text("${n + 1}", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold) }
                    Text(pl.name, color = Color.White, fontSize = 16.sp, modifier = Modifier.padding(start = 14.dp))
                }
            }
            Spacer(Modifier.height(8.dp))
            // A click moves the cursor to the save row but saves only when at least one playlist
            // is checked, so this row never passes an empty list.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(if (curseur.value == playlists.size) WiwAccent else Color.White.copy(alpha = 0.08f))
                    .clickable { curseur.value = playlists.size; if (cochees.isNotEmpty()) onValider(cochees.toList()) },
                contentAlignment = Alignment.Center
            ) { Text(stringResource(R.string.save), color = Color.White, fontWeight = FontWeight.Bold) }
        }
    }
}

/** Fond sombre plein écran et panneau centré des superpositions. */
@Composable
private fun WiwOverlayBox(content: @Composable () -> Unit) {
    // Drawn after the main column inside the screen's outer Box, so the dim layer covers the tiles
    // and the panel sits centered above it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xE6000000)),
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier = Modifier
                .background(WiwPanel, RoundedCornerShape(24.dp))
                .padding(36.dp)
        ) { content() }
    }
}
