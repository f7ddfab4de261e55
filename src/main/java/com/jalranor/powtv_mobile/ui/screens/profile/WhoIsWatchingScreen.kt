/*
 * Shows the profile picker: a two-column grid of up to four profile tiles plus an add tile, a
 * spinner until the view model reports initialized, and a dark overlay while it is busy or
 * syncing. Tapping a tile enters that profile, with a PIN dialog first when hasPin is set;
 * long-pressing opens the editor, also behind a PIN for locked profiles. Nullable screen state
 * (pinProfile, pinEditProfile, editProfile, playlistProfile, playlistEditProfile) plus the
 * showEditor flag decides which dialog is composed, and each dialog closes by resetting its own
 * variable. Before entering, a profile may have to pick playlists when the device has several and
 * none is linked to it; selectProfile's callback then routes to the main app or to playlist
 * selection.
 */
package com.jalranor.powtv_mobile.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.model.UserProfile
import com.jalranor.powtv_mobile.ui.components.DiceBear
import com.jalranor.powtv_mobile.ui.components.ProfileAvatarContent
import com.jalranor.powtv_mobile.ui.theme.PowGlass
import com.jalranor.powtv_mobile.ui.viewmodel.WhoIsWatchingViewModel
import java.util.UUID

// Rouge d'accent de l'app.
internal val AccentRed = Color(0xFFE50914)
/**
 * AccentRed and AccentRedDark are the top and bottom of the vertical gradient in enabled
 * BoutonPlein buttons; AccentRed alone also colors the active ring, PIN errors, spinners, progress
 * bars and picker badges.
 */
private val AccentRedDark = Color(0xFFB80710)

/**
 * Tuile principale d'un profil : avatar dans une bulle, nom dessous.
 */
@Composable
internal fun ProfileTile(
    profile: UserProfile,
    isActive: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
) {
    // The Box below fills the width the grid cell gives this Column, and aspectRatio(1f) makes it
    // square, so the clipped circle scales with the cell instead of having a fixed size.
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // La tuile est entourée d'un ANNEAU rouge seulement si c'est le profil
        // actuellement chargé. Contour simple, pas de glow.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(CircleShape)
                .then(
                    if (isActive) Modifier.border(3.dp, AccentRed, CircleShape)
                    else Modifier.border(1.dp, Color.White.copy(alpha = 0.15f), CircleShape),
                )
                .combinedClickable(onClick = onClick, onLongClick = onLongClick),
        ) {
            // The avatar is drawn inside the clipped Box, so it is trimmed to the circle; the
            // profile id is passed as seedFallback next to avatarKey, the color index and the
            // name.
            ProfileAvatarContent(
                avatarId = profile.avatarKey,
                paletteIndex = profile.color,
                name = profile.name,
                seedFallback = profile.id,
                size = 56.dp,
                fontSize = 44.sp,
            )
            // Petit cadenas si Contrôle Parental
            if (profile.hasPin) {
                // Drawn after the avatar, so it sits on top at the bottom-right corner; the
                // modifier order gives a 6.dp offset from the edge, a 28.dp dark disk, then inner
                // 6.dp padding that leaves the glyph 28 - 12 = 16.dp wide. A null
                // contentDescription keeps screen readers from announcing it.
                Icon(
                    imageVector = Icons.Default.Lock,
                    contentDescription = null,
                    tint = Color.White,
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(6.dp)
                        .size(28.dp)
                        .clip(CircleShape)
                        .background(Color(0xCC000000))
                        .padding(6.dp),
                )
            }
        }
        // The active profile's name is bold full white; the others are at 75% alpha. Names are cut
        // to one line with an ellipsis, so a long name cannot widen or heighten the cell.
        Spacer(Modifier.height(10.dp))
        // Nom dessous
        Text(
            text = profile.name,
            fontSize = 15.sp,
            fontWeight = if (isActive) FontWeight.Bold else FontWeight.Normal,
            color = if (isActive) Color.White else Color.White.copy(alpha = 0.75f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Tuile "Ajouter", stylée comme une bulle pour s'aligner avec les profils.
 */
@Composable
internal fun AddProfileTile(onClick: () -> Unit) {
    // Uses the same geometry as ProfileTile (a full-width square circle, a 10.dp gap and a 15.sp
    // label), so it lines up with the profile tiles in the same grid row.
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The border and the click come after clip, so the outline is drawn on the circle and the
        // touch feedback stays inside it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(CircleShape)
                .background(Color.White.copy(alpha = 0.06f))
                .border(1.dp, Color.White.copy(alpha = 0.20f), CircleShape)
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center,
        ) {
            // The same add string serves as the icon's content description and as the visible
            // label.
            Icon(
                imageVector = Icons.Default.Add,
                contentDescription = stringResource(R.string.add),
                tint = Color.White.copy(alpha = 0.8f),
                modifier = Modifier.size(44.dp),
            )
        }
        Spacer(Modifier.height(10.dp))
        Text(
            text = stringResource(R.string.add),
            fontSize = 15.sp,
            color = Color.White.copy(alpha = 0.75f),
        )
    }
}

// Bouton discret (texte seul) : Playlists / Annuler.
@Composable
internal fun BoutonDiscret(text: String, onClick: () -> Unit, color: Color = Color.White.copy(alpha = 0.65f)) {
    // A full-width, 44.dp, text-only button; clickable comes after the 14.dp rounded clip, so the
    // touch feedback follows the corners. Callers can override the text color.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(44.dp)
            .clip(RoundedCornerShape(14.dp))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { Text(text, fontSize = 14.sp, fontWeight = FontWeight.Medium, color = color) }
}

// Bouton plein rouge (Enregistrer / Entrer).
@Composable
internal fun BoutonPlein(text: String, onClick: () -> Unit, enabled: Boolean = true, isPrimary: Boolean = false) {
    // Disabled wins: when enabled is false the grey gradient is used whatever isPrimary holds.
    val brush = when {
        !enabled -> Brush.verticalGradient(listOf(Color(0xFF3A3A40), Color(0xFF2A2A2E)))
        isPrimary -> Brush.verticalGradient(listOf(AccentRed, AccentRedDark))
        else -> Brush.verticalGradient(listOf(AccentRed, AccentRedDark))
    }
    // clickable(enabled = enabled) keeps a disabled button from reacting to taps, and the label
    // dims to 45% alpha to match.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(brush)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text, fontSize = 15.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.4.sp,
            color = if (enabled) Color.White else Color.White.copy(alpha = 0.45f),
        )
    }
}

/**
 * Collects a four-digit code from a 1 to 9 keypad. onSubmit returns whether the code was accepted;
 * on false, or on a short code, the dialog shows its error and stays open. Closing is left to the
 * caller, which clears the state that keeps this dialog composed.
 */
@Composable
private fun PinDialog(title: String, onDismiss: () -> Unit, onSubmit: (String) -> Boolean) {
    // pin and error live only as long as this dialog is composed; the callers drop it when they
    // reset their profile variable, so each opening starts from an empty code.
    var pin by remember { mutableStateOf("") }
    var error by remember { mutableStateOf(false) }
    // g holds the PowGlass shapes and colors; fondSaisie below is just another name for the same
    // object.
    val g = PowGlass
    // Boutons dans la zone de confirmation + saisie par pavé.
    AlertDialog(
        onDismissRequest = onDismiss,
        shape = g.shapeLarge,
        containerColor = g.dialogBg,
        title = { Text(title, fontSize = 20.sp, fontWeight = FontWeight.Bold, color = Color.White) },
        text = {
            val fondSaisie = g
            Column {
                // Champ code
                Box(modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp)
                    .clip(fondSaisie.shape)
                    .background(fondSaisie.inputBg)
                    .border(1.dp, fondSaisie.inputBorder, fondSaisie.shape)
                    .padding(horizontal = 16.dp),
                    contentAlignment = Alignment.CenterStart) {
                    // The code is padded with '·' to four characters, so an empty pin shows "····"
                    // and "12" shows "12··"; the digits themselves are shown as typed.
                    Text("$pin".padEnd(4, '·'), fontSize = 22.sp, color = Color.White, letterSpacing = 12.sp)
                }
                // error is set by the Enter button and cleared by Clear or by any new digit.
                if (error) Text(stringResource(R.string.profile_pin_wrong), fontSize = 12.sp, color = AccentRed, modifier = Modifier.padding(top = 8.dp))
                Spacer(Modifier.height(8.dp))
                // Effacer en texte rouge discret.
                Text(
                    stringResource(R.string.clear),
                    fontSize = 12.sp, fontWeight = FontWeight.SemiBold, color = AccentRed,
                    modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp).clickable { pin = ""; error = false },
                )
                // Pavé 1-9 (tuiles arrondies)
                val lignes = listOf(listOf("1", "2", "3"), listOf("4", "5", "6"), listOf("7", "8", "9"))
                // Three rows of three keys; every key takes weight(1f), so the three split each
                // row's width equally.
                for (ligne in lignes) {
                    Row(modifier = Modifier.fillMaxWidth()) {
                        for (k in ligne) {
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .padding(4.dp)
                                    .height(46.dp)
                                    .clip(g.shape)
                                    .background(g.cardBg, g.shape)
                                    .clickable {
                                        // A digit is appended only while fewer than four are
                                        // entered, so a fifth tap does nothing; any accepted tap
                                        // also hides a previous error.
                                        if (pin.length < 4) { pin += k; error = false }
                                    },
                                contentAlignment = Alignment.Center,
                            ) { Text(k, fontSize = 17.sp, fontWeight = FontWeight.Medium, color = Color.White) }
                        }
                    }
                }
            }
        },
        confirmButton = {
            Column(modifier = Modifier.fillMaxWidth()) {
                // With fewer than four digits, || short-circuits and error is set without calling
                // onSubmit; with exactly four, onSubmit runs and a false result sets error. A
                // wrong code stays in the field until Clear is tapped.
                BoutonPlein(stringResource(R.string.profile_enter), onClick = { if (pin.length != 4 || !onSubmit(pin)) error = true })
                // Cancel goes through the same onDismiss as tapping outside the dialog.
                BoutonDiscret(stringResource(R.string.cancel), onClick = onDismiss)
            }
        },
    )
}

/**
 * Sélecteur de playlists : une ligne par playlist avec une pastille rouge
 * numérotée (1,2,3…) pour l'ordre.
 * Toucher une playlist l'ajoute (avec son numéro) ou la retire.
 */
@Composable
private fun PlaylistPickerDialog(
    playlists: List<com.jalranor.powtv_mobile.data.model.Profile>,
    initialIds: List<String> = emptyList(),
    onConfirm: (List<String>) -> Unit,
    onDismiss: () -> Unit,
    onCancel: () -> Unit,
) {
    // IDs sélectionnés dans l'ordre.
    val selected = remember(playlists, initialIds) { mutableStateListOf<String>().apply { addAll(initialIds) } }
    // selected is rebuilt from initialIds whenever the content of playlists or initialIds changes,
    // which discards toggles made while the dialog was open.
    val g = PowGlass
    AlertDialog(
        onDismissRequest = onDismiss,
        shape = g.shapeLarge,
        containerColor = g.dialogBg,
        title = { androidx.compose.material3.Text(stringResource(R.string.profile_playlists_title), fontSize = 20.sp, fontWeight = androidx.compose.ui.text.font.FontWeight.Bold, color = Color.White) },
        text = {
            androidx.compose.foundation.layout.Column {
                // With no playlists only this message shows, and Save passes the selection through
                // as it is.
                if (playlists.isEmpty()) {
                    androidx.compose.material3.Text(stringResource(R.string.current_list_empty), fontSize = 13.sp, color = Color.White.copy(alpha = 0.6f))
                }
                // n is the playlist's position in selected, not in the list, so the badge shows
                // the order of choice: selecting C then A numbers C as 1 and A as 2, and removing
                // C renumbers A to 1.
                playlists.forEach { pl ->
                    val n = selected.indexOf(pl.id)
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(10.dp))
                            .clickable {
                                // n >= 0 means the id is already selected, so a tap removes it;
                                // otherwise the id is appended to the end and gets the next
                                // number.
                                if (n >= 0) selected.remove(pl.id) else selected.add(pl.id)
                            }
                            .padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // A selected row gets a filled red disk with its number; an unselected row
                        // gets an empty circle with a faint white ring.
                        Box(
                            modifier = Modifier.size(26.dp).clip(CircleShape)
                                .background(if (n >= 0) AccentRed else Color.Transparent)
                                .border(2.dp, if (n >= 0) AccentRed else Color.White.copy(alpha = 0.4f), CircleShape),
                            contentAlignment = Alignment.Center,
                        ) { if (n >= 0) androidx.compose.material3.Text("${n + 1}", fontSize = 13.sp, fontWeight = androidx.compose.ui.text.font.FontWeight.Bold, color = Color.White) }
                        // A playlist whose name is null is labelled with the saved_for_later
                        // string.
                        androidx.compose.material3.Text(pl.name ?: stringResource(R.string.saved_for_later), fontSize = 15.sp, color = Color.White, modifier = Modifier.padding(start = 12.dp))
                    }
                }
            }
        },
        confirmButton = {
            Column(modifier = Modifier.fillMaxWidth()) {
                // Save passes a toList copy of the ordered ids, so the state list and the list the
                // caller receives are separate objects.
                BoutonPlein(stringResource(R.string.save), onClick = { onConfirm(selected.toList()) })
                // Cancel is a separate callback from the outside-tap dismissal; both callers in
                // this file give the two the same behavior.
                BoutonDiscret(stringResource(R.string.cancel), onClick = onCancel)
            }
        },
    )
}

// Création / édition d'un profil : nom, code PIN, suppression ; les actions sont en bas.
@Composable
private fun ProfileEditorDialog(
    initial: UserProfile?,
    onDismiss: () -> Unit,
    onSave: (name: String, avatarKey: String, pinOrNull: String?, changePin: Boolean) -> Unit,
    onDelete: (() -> Unit)?,
    onPlaylists: (() -> Unit)? = null,
) {
    // The fields are kept as MutableState objects because ProfileEditorDialogContent receives the
    // states themselves and writes to them; this dialog reads them back through the by delegates
    // below. The name starts from the existing profile, or empty for a new one.
    val nameState = remember { mutableStateOf(initial?.name ?: "") }
    val name by nameState
    // For a new profile, a random UUID is generated once and kept while initial stays null. It
    // seeds the default avatar key and goes to the form content, but onSave does not receive it.
    val profileId = remember(initial) { initial?.id ?: UUID.randomUUID().toString() }
    // The avatar grid of the form writes the chosen key here; onSave receives it, or the
    // existing or default key when none was chosen.
    val avatarKeyState = remember { mutableStateOf(initial?.avatarKey ?: DiceBear.defaultKey(profileId)) }
    val avatarKey by avatarKeyState
    // The typed PIN always starts empty; it never shows the profile's current code.
    val pinState = remember { mutableStateOf("") }
    val pin by pinState
    // The PIN field starts empty even when editing; the form's PIN button sets changePin, so an
    // empty PIN then removes it.
    val changePinState = remember { mutableStateOf(false) }
    val changePin by changePinState
    // The form content sets this flag, and the second AlertDialog below reads it.
    val showDeleteConfirmState = remember { mutableStateOf(false) }
    var showDeleteConfirm by showDeleteConfirmState
    val g = PowGlass

    // Two AlertDialogs can be on screen together: this editor and, composed after it, the delete
    // confirmation.
    AlertDialog(
        onDismissRequest = onDismiss,
        shape = g.shapeLarge,
        containerColor = g.dialogBg,
        title = {
            androidx.compose.material3.Text(
                stringResource(if (initial == null) R.string.profile_new_title else R.string.profile_edit_title),
                fontSize = 20.sp, fontWeight = androidx.compose.ui.text.font.FontWeight.Bold, color = Color.White,
            )
        },
        text = {
            // Si trop long, la zone centrale défile au lieu de tout compresser.
            Column(modifier = Modifier.fillMaxWidth()) {
                // weight(1f, fill = false) lets the scrolling column shrink to its content but
                // never take more than the space left, so a long form scrolls and the buttons stay
                // visible.
                Column(
                    modifier = Modifier
                        .weight(1f, fill = false)
                        .verticalScroll(rememberScrollState()),
                ) {
                    // Name, avatar grid, PIN and, for an existing profile the caller lets go,
                    // the delete row that asks for confirmation below.
                    ProfileEditorDialogContent(
                        profileId, initial, nameState, avatarKeyState, changePinState, pinState, showDeleteConfirmState,
                        if (initial != null) onDelete else null,
                    )
                }
            }
        },
        // Actions en bas de la popup : Enregistrer / Playlists / Annuler.
        confirmButton = {
            Column(modifier = Modifier.fillMaxWidth()) {
                // Save is enabled only when the name has a non-space character. A blank PIN is
                // sent as null, so whitespace alone never becomes a PIN, and the name is sent as
                // typed, without trimming.
                BoutonPlein(
                    stringResource(R.string.save),
                    onClick = { onSave(name, avatarKey, if (pin.isBlank()) null else pin, changePin) },
                    enabled = name.isNotBlank(),
                )
                // The Playlists button appears only when the caller passes onPlaylists; in this
                // file only the editor for an existing profile does.
                if (onPlaylists != null) {
                    Spacer(Modifier.height(4.dp))
                    BoutonDiscret(stringResource(R.string.profile_playlists_title), onClick = onPlaylists)
                }
                Spacer(Modifier.height(4.dp))
                BoutonDiscret(stringResource(R.string.cancel), onClick = onDismiss)
            }
        },
    )

    // The confirmation needs both the flag and a non-null onDelete, so it never appears when the
    // caller withholds deletion.
    if (showDeleteConfirm && onDelete != null) {
        AlertDialog(
            onDismissRequest = { showDeleteConfirm = false },
            shape = g.shapeLarge,
            containerColor = g.dialogBg,
            title = { androidx.compose.material3.Text(stringResource(R.string.profile_delete), fontSize = 18.sp, fontWeight = FontWeight.Bold, color = Color.White) },
            text = { androidx.compose.material3.Text(stringResource(R.string.profile_delete_confirm), fontSize = 14.sp, color = Color.White.copy(alpha = 0.7f)) },
            confirmButton = {
                Column(modifier = Modifier.fillMaxWidth()) {
                    // The flag is cleared before onDelete runs, so the confirmation closes at
                    // once, even if the caller keeps the editor open until its own callback fires.
                    BoutonPlein(stringResource(R.string.profile_delete), onClick = { showDeleteConfirm = false; onDelete() })
                    BoutonDiscret(stringResource(R.string.cancel), onClick = { showDeleteConfirm = false })
                }
            },
        )
    }
}

/**
 * Leaves the screen only through onEnterApp and onNeedPlaylist; onSettings, when given, adds a
 * Settings button once a profile exists. Hilt supplies the view model unless one is passed in.
 */
@Composable
fun WhoIsWatchingScreen(
    onEnterApp: () -> Unit,
    onNeedPlaylist: () -> Unit,
    onSettings: (() -> Unit)? = null,
    isEditMode: Boolean = false,
    model: WhoIsWatchingViewModel = hiltViewModel(),
) {
    // Each model flow is collected with collectAsState, so every emission recomposes the screen,
    // and callbacks that run later read the latest values, such as devicePlaylists in onSave.
    val profiles by model.profiles.collectAsState()
    val activeProfileId by model.activeProfileId.collectAsState()
    val busy by model.busy.collectAsState()
    val initialized by model.initialized.collectAsState()
    val error by model.error.collectAsState()
    val syncProgress by model.syncProgress.collectAsState()
    val syncingPlaylistName by model.syncingPlaylistName.collectAsState()

    // Setting one of these variables to a profile composes the matching dialog at the end of this
    // function, and setting it back to null removes it; showEditor is a plain flag because
    // creating a profile has no subject yet.
    var editProfile by remember { mutableStateOf<UserProfile?>(null) }
    var showEditor by remember { mutableStateOf(false) }
    var pinProfile by remember { mutableStateOf<UserProfile?>(null) }
    // Profil verrouillé dont on demande le PIN avant l'édition.
    var pinEditProfile by remember { mutableStateOf<UserProfile?>(null) }
    // Profil qui doit choisir ses playlists avant d'entrer.
    var playlistProfile by remember { mutableStateOf<UserProfile?>(null) }
    // Profil dont on gère les playlists depuis l'éditeur.
    var playlistEditProfile by remember { mutableStateOf<UserProfile?>(null) }
    // playlistsDe keeps, in device order, the ids of playlists the profile owns or lists in
    // usedPlaylistIds; it serves both for the entry check and as the picker's preselection.
    val devicePlaylists by model.devicePlaylists.collectAsState()

    // Playlists dont le profil est propriétaire ou qu'il utilise.
    fun playlistsDe(profile: UserProfile): List<String> =
        devicePlaylists
            .filter { it.ownerProfileId == profile.id || profile.usedPlaylistIds.contains(it.id) }
            .map { it.id }

    // A choice is required only with at least two device playlists and none linked to the profile.
    // For example, with three playlists and none owned or used, the picker opens; with one or
    // zero, entry goes ahead.
    fun choixDePlaylistRequis(profile: UserProfile): Boolean =
        devicePlaylists.size > 1 && playlistsDe(profile).isEmpty()

    // entrerVraiment skips the playlist check; selectProfile reports a Destination through its
    // callback, and each value maps to one navigation lambda.
    fun entrerVraiment(profile: UserProfile) {
        model.selectProfile(profile) { destination ->
            when (destination) {
                WhoIsWatchingViewModel.Destination.MAIN -> onEnterApp()
                WhoIsWatchingViewModel.Destination.PLAYLIST_SELECTION -> onNeedPlaylist()
            }
        }
    }

    // entrer is the checked path: it opens the picker instead of entering, and confirming there
    // later calls entrerVraiment.
    fun entrer(profile: UserProfile) {
        if (choixDePlaylistRequis(profile)) {
            playlistProfile = profile
            return
        }
        entrerVraiment(profile)
    }

    // The Box stacks the main column and the busy overlay; the overlay is composed later, so it
    // draws over everything.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF050508)),
    ) {
        // The two padding calls add up: 24.dp on the sides, then 72.dp at the top and 24.dp at the
        // bottom.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 24.dp)
                .padding(top = 72.dp, bottom = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.who_is_watching),
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
                color = Color.White,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = stringResource(R.string.profile_hint_long_press_edit),
                fontSize = 13.sp,
                color = Color.White.copy(alpha = 0.55f),
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(32.dp))

            // Until initialized, the spinner takes the same weighted slot the grid will fill, so
            // the header and the bottom button keep their places.
            if (!initialized) {
                Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = AccentRed)
                }
            } else {
                // Two fixed columns; weight(1f) gives the grid all the height left between the
                // header and the optional Settings button.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(24.dp),
                    horizontalArrangement = Arrangement.spacedBy(20.dp),
                ) {
                    // Only the first four profiles are shown, keyed by id so each tile follows its
                    // profile when the list changes. A locked profile routes a tap to the PIN
                    // dialog and a long press to the PIN before editing; an unlocked one enters or
                    // edits directly.
                    items(profiles.take(4), key = { it.id }) { profile ->
                        ProfileTile(
                            profile = profile,
                            isActive = profile.id == activeProfileId,
                            onClick = {
                                if (profile.hasPin) pinProfile = profile else entrer(profile)
                            },
                            onLongClick = {
                                if (profile.hasPin) pinEditProfile = profile else editProfile = profile
                            },
                        )
                    }
                    // The add tile appears only while fewer than four profiles exist; with three,
                    // it fills the second cell of the second row.
                    if (profiles.size < 4) {
                        items(listOf("add")) {
                            AddProfileTile(onClick = { showEditor = true })
                        }
                    }
                }
            }

            // Settings shows only when the callback exists and at least one profile does.
            if (onSettings != null && profiles.isNotEmpty()) {
                TextButton(onClick = onSettings) {
                    Text(stringResource(R.string.settings), color = Color.White.copy(alpha = 0.7f))
                }
            }
        }

        // The overlay shows while busy is true or syncProgress holds any value, and its
        // near-opaque background hides the grid.
        if (busy || syncProgress != null) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0xE6000000)),
                contentAlignment = Alignment.Center,
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator(color = AccentRed)
                    Spacer(Modifier.height(20.dp))
                    // Nom de la liste en cours de synchronisation.
                    Text(
                        text = syncingPlaylistName ?: stringResource(R.string.loading),
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = Color.White,
                    )
                    // Barre déterminée si la fraction est connue, indéterminée sinon.
                    val progress = syncProgress?.progress
                    // When only busy is set there is no bar; a syncProgress with a null fraction
                    // gives an indeterminate bar.
                    if (syncProgress != null) {
                        Spacer(Modifier.height(14.dp))
                        if (progress != null) {
                            // The fraction is clamped before drawing, so 1.3 draws a full bar and
                            // -0.2 an empty one.
                            LinearProgressIndicator(
                                progress = {
                                    // borne la fraction à 0..1
                                    progress.coerceIn(0f, 1f)
                                },
                                color = AccentRed,
                                trackColor = Color.White.copy(alpha = 0.15f),
                                modifier = Modifier.width(220.dp),
                            )
                        } else {
                            LinearProgressIndicator(
                                color = AccentRed,
                                trackColor = Color.White.copy(alpha = 0.15f),
                                modifier = Modifier.width(220.dp),
                            )
                        }
                    }
                }
            }
        }
    }

    // PIN à la sélection
    pinProfile?.let { profile ->
        PinDialog(
            title = stringResource(R.string.profile_pin_enter, profile.name.ifBlank { "?" }),
            onDismiss = { pinProfile = null },
            onSubmit = { entered ->
                if (model.verifyPin(profile, entered)) {
                    // The PIN dialog is cleared before entrer, which may open the playlist picker
                    // instead; returning true keeps PinDialog from showing its error.
                    pinProfile = null
                    entrer(profile)
                    true
                } else {
                    // false makes PinDialog show its wrong-code message and stay open.
                    false
                }
            },
        )
    }

    // PIN avant l'édition d'un profil verrouillé
    pinEditProfile?.let { profile ->
        PinDialog(
            title = stringResource(R.string.profile_pin_enter, profile.name.ifBlank { "?" }),
            onDismiss = { pinEditProfile = null },
            onSubmit = { entered ->
                if (model.verifyPin(profile, entered)) {
                    // A correct code swaps this dialog for the editor by moving the profile from
                    // pinEditProfile to editProfile.
                    pinEditProfile = null
                    editProfile = profile
                    true
                } else {
                    false
                }
            },
        )
    }

    // Création d'un profil.
    if (showEditor) {
        // Creation ignores changePin and passes a nullable PIN; addProfile reports the new
        // profile, or null, through its callback.
        ProfileEditorDialog(
            initial = null,
            onDismiss = { showEditor = false },
            onSave = { name, avatarKey, pin, _ ->
                model.addProfile(name, avatarKey, pin) { created ->
                    showEditor = false
                    // When created is null, the editor has already been closed and nothing else
                    // happens.
                    if (created != null) {
                        when {
                            // With exactly one device playlist it is attached and the profile
                            // entered once attaching reports back; with several, the picker opens;
                            // with none, selectProfile alone decides the destination.
                            devicePlaylists.size == 1 ->
                                model.attachPlaylistsTo(created, listOf(devicePlaylists.first().id)) {
                                    entrerVraiment(created)
                                }
                            devicePlaylists.size > 1 -> playlistProfile = created
                            else -> entrerVraiment(created)
                        }
                    }
                }
            },
            onDelete = null,
        )
    }

    // Édition d'un profil existant.
    editProfile?.let { profile ->
        ProfileEditorDialog(
            initial = profile,
            onDismiss = { editProfile = null },
            onSave = { name, avatarKey, pin, changePin ->
                model.saveProfileEdits(profile, name, avatarKey, pin, changePin)
                editProfile = null
            },
            // Suppression possible seulement s'il reste un autre profil.
            onDelete = if (profiles.size > 1) {
                { model.deleteProfile(profile) { editProfile = null } }
            } else null,
            onPlaylists = {
                editProfile = null
                playlistEditProfile = profile
            },
        )
    }

    // Choix des playlists avant d'entrer.
    playlistProfile?.let { profile ->
        PlaylistPickerDialog(
            playlists = devicePlaylists,
            initialIds = playlistsDe(profile),
            onConfirm = { ids ->
                model.attachPlaylistsTo(profile, ids) {
                    // The picker closes only after attachPlaylistsTo reports back; an empty
                    // selection sends the user to playlist selection instead of entering.
                    playlistProfile = null
                    if (ids.isEmpty()) onNeedPlaylist() else entrerVraiment(profile)
                }
            },
            onDismiss = {
                playlistProfile = null
                onNeedPlaylist()
            },
            onCancel = {
                playlistProfile = null
                onNeedPlaylist()
            },
        )
    }

    // Gestion des playlists depuis l'éditeur : les nouvelles sont importées.
    playlistEditProfile?.let { profile ->
        val initialIds = remember(profile, devicePlaylists) { playlistsDe(profile) }
        // Reached from the editor's Playlists button, which closes the editor first. initialIds is
        // remembered per profile and device list, so it stays one snapshot for the whole dialog
        // and is both the preselection and the baseline for new ids.
        PlaylistPickerDialog(
            playlists = devicePlaylists,
            initialIds = initialIds,
            onConfirm = { ids ->
                model.attachPlaylistsTo(profile, ids, false) {
                    playlistEditProfile = null
                    // Only ids ticked during this dialog are imported; for example, initial [a, b]
                    // confirmed as [b, c] imports just [c].
                    model.importerPlaylists(ids.filter { it !in initialIds })
                }
            },
            onDismiss = { playlistEditProfile = null },
            onCancel = {
                playlistEditProfile = null
            },
        )
    }

    // Erreur du modèle (code → message).
    error?.let { code ->
        val g = PowGlass
        // Error codes "missing_name" and "limit" have their own messages, and any other code gets
        // the generic one. Both OK and outside taps call clearError, and the dialog goes away once
        // error emits null.
        AlertDialog(
            onDismissRequest = { model.clearError() },
            shape = g.shapeLarge,
            containerColor = g.dialogBg,
            text = {
                Text(
                    when (code) {
                        "missing_name" -> stringResource(R.string.profile_name_required)
                        "limit" -> stringResource(R.string.profile_limit_reached)
                        else -> stringResource(R.string.profile_error_generic)
                    },
                )
            },
            confirmButton = {
                BoutonPlein(stringResource(android.R.string.ok), onClick = { model.clearError() })
            },
        )
    }
}
