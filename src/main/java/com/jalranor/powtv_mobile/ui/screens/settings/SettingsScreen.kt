/*
 * Builds the settings page: it collects every setting, account and progress flow from
 * SettingsViewModel, then draws a scrolling column of grouped rows under a shared glass look.
 * Tapping a row either calls a view model setter, navigates to another screen, or sets a local
 * flag that opens a dialog. A dialog's choice goes back through a view model setter, and the new
 * value returns through the collected flows. While a profile switch is running, only the
 * full-screen loading view is drawn. Small helpers draw the rows, cards and dividers, and turn the
 * view model's error codes into localized text.
 */
package com.jalranor.powtv_mobile.ui.screens.settings

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.text.format.Formatter
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Code
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.PictureInPictureAlt
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material.icons.filled.TouchApp
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.model.ImportProgress
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.recording.RecordingRepository
import com.jalranor.powtv_mobile.ui.components.PlaylistLoadingScreen
import com.jalranor.powtv_mobile.ui.components.PowUi
import com.jalranor.powtv_mobile.ui.components.PremiumScreen
import com.jalranor.powtv_mobile.ui.components.importProgressLabel
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.theme.PowGlass
import com.jalranor.powtv_mobile.ui.utils.bounceClick
import com.jalranor.powtv_mobile.ui.viewmodel.SettingsViewModel
import java.net.URI
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Each colour is a getter, so every read goes to PowUi or PowGlass at that moment instead of
 * holding a value fixed when the file loads. The internal ones are also visible to other files in
 * this module.
 */
internal val accentRed get() = PowUi.accentRed
internal val bgField  get() = PowGlass.fillRegular
private val bgCard   get()  = PowGlass.fillSubtle
internal val borderDim   get()  = PowGlass.borderHair
internal val textPri  get()  = PowUi.textPrimary
internal val textSec  get()  = PowUi.textSecond
internal val textMuted get() = PowUi.textMuted

private fun parseHostPort(value: String): Pair<String?, Int?> {
    if (value.isBlank()) return Pair(null, null)
    return try {
        val uri = URI(value)
        val host = uri.host ?: uri.authority?.substringBefore(":")
        val portNum = uri.port
        Pair(host, if (portNum > 0) portNum else null)
    } catch (_: Throwable) {
        Pair(null, null)
    }
}

/**
 * Each flow is read once at the top, so any change recomposes the screen. Dialogs are declared
 * before the page body, and each is composed only while its flag or target state is set.
 */
@Composable
fun SettingsScreen(navController: NavController, model: SettingsViewModel = hiltViewModel()) {
    val session by model.session.collectAsState()
    val profiles by model.profiles.collectAsState()
    val progress by model.progress.collectAsState()
    val switchProgress by model.switchProgress.collectAsState()
    val error by model.error.collectAsState()
    val pipEnabled by model.pipEnabled.collectAsState()
    val bgAudio by model.backgroundAudioEnabled.collectAsState()
    val bufferSizeMode by model.bufferSizeMode.collectAsState()
    val decoderMode by model.decoderMode.collectAsState()
    // The State object is kept next to its delegated value because the DNS options body receives
    // the State itself, not a snapshot string.
    val dnsServerState = model.dnsServer.collectAsState()
    val dnsServer by dnsServerState
    val defaultLaunchPage by model.defaultLaunchPage.collectAsState()
    val deviceInfo = rememberDeviceSpecs()
    val appLanguage by model.appLanguage.collectAsState()
    val osUser by model.openSubtitlesUser.collectAsState()
    val osConnecting by model.osConnecting.collectAsState()
    val osError by model.osError.collectAsState()
    val traktUser by model.traktUser.collectAsState()
    val traktConnecting by model.traktConnecting.collectAsState()
    val traktPrompt by model.traktPrompt.collectAsState()
    val traktError by model.traktError.collectAsState()
    val traktScrobble by model.traktScrobbleEnabled.collectAsState()

    // This returns before the remember calls below. While the loading screen shows, those dialog
    // flags leave composition, and they start again as false once switchProgress is null.
    if (switchProgress != null) {
        PlaylistLoadingScreen(switchProgress!!)
        return
    }

    var showBufferDialog by remember { mutableStateOf(false) }
    var showEngineDialog by remember { mutableStateOf(false) }
    val showDnsDialogState = remember { mutableStateOf(false) }
    var showDnsDialog by showDnsDialogState
    var showLaunchPageDialog by remember { mutableStateOf(false) }
    var showOsLoginDialog by remember { mutableStateOf(false) }
    // Holds "trakt" or "opensubtitles" while the disconnect confirmation is open, and null
    // otherwise. The State object is passed on so the cancel button can clear it.
    val disconnectTargetState = remember { mutableStateOf<String?>(null) }
    var disconnectTarget by disconnectTargetState
    if (disconnectTarget != null) {
        val target = disconnectTarget
        // Any target other than "trakt" is labelled as OpenSubtitles.
        val name = stringResource(if (target == "trakt") R.string.trakt else R.string.opensubtitles)
        // Confirming calls the matching disconnect and then clears the target, which closes the
        // dialog. An outside tap clears the target without disconnecting.
        AlertDialog(
            onDismissRequest = { disconnectTarget = null },
            confirmButton = { TextButton(onClick = { when (target) { "trakt" -> model.disconnectTrakt(); "opensubtitles" -> model.disconnectOpenSubtitles() }; disconnectTarget = null }) { Text(stringResource(R.string.disconnect)) } },
            dismissButton = { ClearTargetCancelButton(disconnectTargetState)() },
            title = { Text(stringResource(R.string.disconnect_question, name), fontWeight = FontWeight.Bold, color = textPri) },
            text = { Text(stringResource(R.string.disconnect_desc), color = textSec) },
            shape = RoundedCornerShape(16.dp),
            containerColor = PowGlass.dialogBg
        )
    }
    // The dialog closes only when the connect callback reports success. On failure it stays open
    // and shows the mapped error. Dismissing clears the stored error first, so the next opening
    // starts without the old message.
    if (showOsLoginDialog) {
        OpenSubtitlesLoginDialog(
            connecting = osConnecting,
            errorText = mapOsErrorCode(osError),
            onConnect = { username, password -> model.connectOpenSubtitles(username, password) { ok -> if (ok) showOsLoginDialog = false } },
            onDismiss = { model.clearOsError(); showOsLoginDialog = false }
        )
    }
    // Trakt errors appear as a toast instead of inline text. The effect is keyed on the mapped
    // text. For a code like "timeout" it shows the toast once and then clears the error. The text
    // then becomes null, the effect runs again and does nothing, so the same code arriving later
    // is shown again.
    val traktErrorText = mapTraktErrorCode(traktError)
    val context = LocalContext.current
    LaunchedEffect(traktErrorText) { traktErrorText?.let { Toast.makeText(context, it, Toast.LENGTH_LONG).show(); model.clearTraktError() } }
    // The device-code dialog stays up while a connection is in progress or a prompt exists.
    // Dismissing it cancels the connection attempt.
    if (traktConnecting || traktPrompt != null) TraktDeviceDialog(traktPrompt, onDismiss = { model.cancelTraktConnect() })

    if (showEngineDialog) {
        val engineTitle = stringResource(R.string.playback_engine)
        val engines = listOf("ExoPlayer", stringResource(R.string.engine_vlc_external), stringResource(R.string.engine_other_choice))
        // Decoder modes 0/2/3 map to dialog indices 0/1/2.
        val selectedIdx = when (decoderMode) { 2 -> 1; 3 -> 2; else -> 0 }
        // Picking a choice converts the index back into a mode: 1 becomes 2, 2 becomes 3, and
        // anything else becomes 0. A stored mode outside 2 and 3, such as 1, preselects ExoPlayer,
        // and saving from this dialog never writes 1.
        SettingsDialog(title = engineTitle, list = engines, selected = selectedIdx, onSelect = { idx -> model.setDecoderMode(when (idx) { 1 -> 2; 2 -> 3; else -> 0 }); showEngineDialog = false }, onDismiss = { showEngineDialog = false })
    }
    // Buffer modes 0/1/2 are the dialog indices (standard, large, maximum).
    if (showBufferDialog) {
        // The stored buffer mode is passed straight in as the selected index, and the picked index
        // is saved as the new mode unchanged.
        SettingsDialog(title = stringResource(R.string.settings_buffer_size), list = listOf(stringResource(R.string.buffer_standard), stringResource(R.string.buffer_large), stringResource(R.string.buffer_max)), selected = bufferSizeMode, onSelect = { idx -> model.setBufferSizeMode(idx); showBufferDialog = false }, onDismiss = { showBufferDialog = false })
    }
    // The stored keys are the ones the main screen reads to pick its first tab.
    if (showLaunchPageDialog) {
        // The keys are in the same order as the labels below, so a key's index is its option's
        // index. A stored key not in this list gives -1 from indexOf, which matches none of the
        // indices 0 to 3.
        val pages = listOf("home", "livetv", "movies", "series")
        SettingsDialog(title = stringResource(R.string.settings_default_home_page).replace("\n", " "), list = listOf(stringResource(R.string.nav_home), stringResource(R.string.nav_iptv), stringResource(R.string.nav_movies), stringResource(R.string.nav_series)), selected = pages.indexOf(defaultLaunchPage), onSelect = { idx -> model.setDefaultLaunchPage(pages[idx]); showLaunchPageDialog = false }, onDismiss = { showLaunchPageDialog = false })
    }

    // Picking a resolver stores its key and closes the dialog. The close button and an outside
    // tap leave the current choice as it is.
    if (showDnsDialog) {
        // The only button is a dismiss button. Choosing an option happens inside the options body,
        // which gets the view model and both State objects.
        AlertDialog(
            onDismissRequest = { showDnsDialog = false },
            confirmButton = { SettingsScreenDismissButton(showDnsDialogState)() },
            title = { Text(stringResource(R.string.dns_title), fontWeight = FontWeight.Bold, color = textPri) },
            text = { SettingsScreenDnsOptions(model, showDnsDialogState, dnsServerState)() },
            containerColor = PowGlass.dialogBg
        )
    }

    // My recordings: the list is read again on each opening. A tap plays a recording, the bin
    // asks before deleting it.
    val showLibDialog = remember { mutableStateOf(false) }
    // Set from the recordings list when its bin is tapped. A non-null value opens the delete
    // confirmation below.
    val selectedRec = remember { mutableStateOf<RecordingRepository.RecordingFile?>(null) }
    // Collected outside the dialog's if, so the subscription stays the same whether the dialog is
    // open or closed.
    val recordings = model.recordings.collectAsState()
    if (showLibDialog.value) {
        // With the Unit key inside the if, the effect starts each time the dialog enters
        // composition and is cancelled when it leaves.
        LaunchedEffect(Unit) { refreshRecordingsEffect(model) }
        // The formatter is remembered only while the dialog is open, and is made again on the next
        // opening.
        val fmtRec = remember { SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()) }
        // usePlatformDefaultWidth = false lets the content set its own width instead of the
        // platform's narrow dialog width.
        Dialog(onDismissRequest = { showLibDialog.value = false }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            // The context is passed through a safe cast, so a context that is not a
            // ComponentActivity arrives as null.
            RecordingsDialogContent(recordings, context as? ComponentActivity, fmtRec, showLibDialog, selectedRec)
        }
    }
    // Drawn at the top level of the screen, not inside the recordings Dialog, and shown whenever a
    // recording is selected. Cancelling or an outside tap resets the selection to null.
    selectedRec.value?.let { rec ->
        AlertDialog(
            onDismissRequest = { selectedRec.value = null },
            confirmButton = { DeleteRecordingButtonContent(model, rec, selectedRec) },
            dismissButton = { ClearSelectedButtonContent(selectedRec) },
            title = { Text(stringResource(R.string.delete), fontWeight = FontWeight.Bold, color = textPri) },
            text = { Text(rec.displayName, color = textSec) },
            shape = RoundedCornerShape(16.dp),
            containerColor = PowGlass.dialogBg
        )
    }


    PremiumScreen {
            Column(Modifier.fillMaxSize().background(PowUi.bgPage).statusBarsPadding().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp).padding(bottom = 30.dp)) {
                // With visible fixed at true and no offset, this only fades the title in once, on
                // first composition.
                StaggeredEntry(true, 0.dp) { Spacer(Modifier.height(16.dp)); Text(stringResource(R.string.nav_settings), fontSize = 22.sp, fontWeight = FontWeight.Bold, color = textPri) }
                AnimatedVisibility(visible = progress != null, enter = fadeIn(spring(stiffness = Spring.StiffnessVeryLow)) + expandVertically(spring(stiffness = Spring.StiffnessLow)), exit = fadeOut() + shrinkVertically()) {
                    // The null check is repeated inside the block because the content still
                    // composes during the exit animation, after progress has already become null.
                    // Without it, the !! would throw.
                    if (progress != null) { Spacer(Modifier.height(8.dp)); ImportProgressCard(progress!!) }
                }
                AnimatedVisibility(visible = error != null, enter = fadeIn(spring(stiffness = Spring.StiffnessVeryLow)) + expandVertically(spring(stiffness = Spring.StiffnessLow)), exit = fadeOut() + shrinkVertically()) {
                    // Uses let for the same reason as the progress card: the block keeps composing
                    // while it fades out after the error is cleared.
                    error?.let { Spacer(Modifier.height(8.dp)); ErrorCard(mapErrorCode(it)) }
                }
                // The playlists group is left out entirely when there are no profiles, so no
                // header or empty card is drawn.
                if (profiles.isNotEmpty()) {
                    Spacer(Modifier.height(8.dp))
                    SettingsSectionHeader(stringResource(R.string.nav_playlists).uppercase())
                    GlassCard(Modifier.fillMaxWidth(), PowGlass.fillSubtle, 16.dp, true) {
                        Column {
                            profiles.forEachIndexed { idx, p ->
                                if (idx > 0) GlassDivider()
                                // A row is marked active when its profile id equals the current
                                // session's id. A null session marks no row. Tapping selects the
                                // profile, and the pencil opens the edit route for that id.
                                PlaylistRow(p, p.id == session?.id, onClick = { model.selectProfile(p) }, onEdit = { navController.navigate(Screen.EditPlaylist.createRoute(p.id)) })
                            }
                        }
                    }
                }
                Spacer(Modifier.height(16.dp)); SettingsSectionHeader(stringResource(R.string.playlist_add_section).uppercase())
                Text(text = stringResource(R.string.settings_add_desc), fontSize = 11.sp, color = textMuted, modifier = Modifier.padding(horizontal = 4.dp))
                Spacer(Modifier.height(8.dp))
                GlassCard(Modifier.fillMaxWidth(), PowGlass.fillSubtle, 14.dp, true) {
                    Column {
                        // Both rows in this group go to the same Login route. launchSingleTop
                        // keeps a second copy off the back stack, and restoreState brings back its
                        // saved state.
                        SettingsRow(vector = Icons.Default.Download, title = stringResource(R.string.probe_detect_playlists), onClick = { navController.navigate(Screen.Login.route) { launchSingleTop = true; restoreState = true } })
                        GlassDivider(); SettingsRow(vector = Icons.Default.Folder, title = stringResource(R.string.settings_import_title), onClick = { navController.navigate(Screen.Login.route) { launchSingleTop = true; restoreState = true } })
                    }
                }
                Spacer(Modifier.height(8.dp))
                SettingsSectionHeader(stringResource(R.string.settings_buffer_size).uppercase())
                GlassCard(Modifier.fillMaxWidth(), PowGlass.fillSubtle, 14.dp, true) {
                    // Modes 0 to 2 get their labels. Any other stored value shows as the bare
                    // number.
                    SettingsRow(vector = Icons.Default.Tune, title = stringResource(R.string.settings_buffer_size), subtitle = when (bufferSizeMode) { 0 -> stringResource(R.string.buffer_standard); 1 -> stringResource(R.string.buffer_large); 2 -> stringResource(R.string.buffer_max); else -> bufferSizeMode.toString() }, onClick = { showBufferDialog = true })
                }
                Spacer(Modifier.height(8.dp))
                SettingsSectionHeader(stringResource(R.string.settings_other_menu).uppercase())
                GlassCard(Modifier.fillMaxWidth(), PowGlass.fillSubtle, 14.dp, true) {
                     Column {
                         // Uses the same mode-to-engine mapping as the engine dialog, so modes
                         // other than 2 and 3 read as ExoPlayer.
                         val engineName = when (decoderMode) { 2 -> stringResource(R.string.engine_vlc_external); 3 -> stringResource(R.string.engine_other_choice); else -> "ExoPlayer" }
                         // SettingsRow uses valueColor as the icon tint, so the icon is green when
                         // an account is connected and transparent when not. A connected tap asks
                         // to disconnect. Otherwise the old error is cleared and the login dialog
                         // opens.
                         SettingsRow(vector = Icons.Default.Subtitles, title = stringResource(R.string.opensubtitles), subtitle = osUser ?: stringResource(R.string.trakt_not_connected), valueColor = if (osUser != null) AccentGreen else Color.Transparent, onClick = { if (osUser != null) disconnectTarget = "opensubtitles" else { model.clearOsError(); showOsLoginDialog = true } })
                         // Tapping while not connected starts the device authorization flow. Its
                         // progress and prompt reach the screen through traktConnecting and
                         // traktPrompt.
                         GlassDivider(); SettingsRow(vector = Icons.Default.Public, title = stringResource(R.string.trakt), subtitle = traktUser ?: stringResource(R.string.trakt_not_connected), valueColor = if (traktUser != null) AccentGreen else Color.Transparent, onClick = { if (traktUser != null) disconnectTarget = "trakt" else model.startTraktDeviceAuth() })
                         GlassDivider(); SettingsToggleRow(vector = Icons.Default.Sync, title = stringResource(R.string.trakt_scrobble_title), subtitle = stringResource(R.string.trakt_scrobble_desc), checked = traktScrobble, onCheckedChange = { model.setTraktScrobbleEnabled(it) })
                         // The trailing lambda is the row's onClick. Each tap moves to the next
                         // language in the view model, and values other than "tr" and "en" are
                         // labelled as the system language.
                         GlassDivider(); SettingsRow(vector = Icons.Default.Language, title = stringResource(R.string.language), subtitle = when (appLanguage) { "tr" -> stringResource(R.string.lang_tr); "en" -> stringResource(R.string.lang_en); else -> stringResource(R.string.lang_system) }) { model.cycleAppLanguage() }
                         // Line breaks in this string are turned into spaces so the row title
                         // stays on one line. Launch-page values other than livetv, movies and
                         // series show as Home.
                         GlassDivider(); SettingsRow(vector = Icons.Outlined.Home, title = stringResource(R.string.settings_default_home_page).replace("\n", " "), subtitle = when (defaultLaunchPage) { "livetv" -> stringResource(R.string.nav_iptv); "movies" -> stringResource(R.string.nav_movies); "series" -> stringResource(R.string.nav_series); else -> stringResource(R.string.nav_home) }, onClick = { showLaunchPageDialog = true })
                         GlassDivider(); SettingsRow(vector = Icons.Default.PlayArrow, title = stringResource(R.string.playback_engine), subtitle = engineName, onClick = { showEngineDialog = true })
                         // Only the first letter of the stored key is upper-cased. The rest shows
                         // as stored, and an empty key stays empty.
                         GlassDivider(); SettingsRow(vector = Icons.Default.Dns, title = stringResource(R.string.dns_title), subtitle = dnsServer.replaceFirstChar { it.uppercase() }, onClick = { showDnsDialog = true })
                         // The picture-in-picture toggle is drawn only on API 26 (Oreo) and above,
                         // the first level with picture-in-picture for phones.
                         if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) { GlassDivider(); SettingsToggleRow(vector = Icons.Default.PictureInPictureAlt, title = stringResource(R.string.settings_pip_on_exit), checked = pipEnabled, onCheckedChange = { model.setPipEnabled(it) }) }
                         GlassDivider(); SettingsToggleRow(vector = Icons.Default.TouchApp, title = stringResource(R.string.background_audio), subtitle = stringResource(R.string.background_audio_desc), checked = bgAudio, onCheckedChange = { model.setBackgroundAudioEnabled(it) })
                         GlassDivider(); SettingsRow(vector = Icons.Default.VideoLibrary, title = stringResource(R.string.my_recordings), onClick = { showLibDialog.value = true })
                         GlassDivider(); SettingsRow(vector = Icons.Default.Download, title = stringResource(R.string.downloads), onClick = { navController.navigate(Screen.Downloads.route) })
                         GlassDivider(); SettingsRow(vector = Icons.Default.History, title = stringResource(R.string.watch_history), onClick = { navController.navigate(Screen.History.route) })
                     }
                }
                Spacer(Modifier.height(8.dp))
                SettingsSectionHeader(stringResource(R.string.about_section).uppercase())
                GlassCard(Modifier.fillMaxWidth(), PowGlass.fillSubtle, 14.dp, true) {
                     Column {
                         // Each device value that could not be read falls back to the localized
                         // unknown text.
                         SettingsInfoRow(vector = Icons.Outlined.Info, label = stringResource(R.string.device_name), value = deviceInfo.model ?: stringResource(R.string.device_unknown))
                         GlassDivider(); SettingsInfoRow(vector = Icons.Outlined.Info, label = stringResource(R.string.device_android_version), value = deviceInfo.androidVersion ?: stringResource(R.string.device_unknown))
                         GlassDivider(); SettingsInfoRow(vector = Icons.Default.Speed, label = stringResource(R.string.device_ram), value = deviceInfo.totalRam ?: stringResource(R.string.device_unknown))
                         GlassDivider(); SettingsInfoRow(vector = Icons.Default.Code, label = stringResource(R.string.device_cpu), value = deviceInfo.cpu ?: stringResource(R.string.device_unknown))
                     }
                }
                Spacer(Modifier.height(12.dp))
                // A single tap calls forgetSession directly, with no confirmation dialog.
                Box(Modifier.fillMaxWidth().background(bgCard, RoundedCornerShape(12.dp)).border(1.dp, borderDim, RoundedCornerShape(12.dp)).clickable { model.forgetSession() }.padding(vertical = 11.dp), contentAlignment = Alignment.Center) { Text(stringResource(R.string.settings_forget), fontSize = 13.sp, fontWeight = FontWeight.SemiBold, color = accentRed) }
            }
    }
}

/**
 * Username and password live only in this dialog's remembered state and are handed to onConnect
 * when connect is pressed. While a connection runs, an outside tap is ignored, so the dialog
 * cannot be closed in the middle of a request.
 */
@Composable
private fun OpenSubtitlesLoginDialog(connecting: Boolean, errorText: String?, onConnect: (String, String) -> Unit, onDismiss: () -> Unit) {
    val userState = remember { mutableStateOf("") }
    val passState = remember { mutableStateOf("") }
    val fieldColors = OutlinedTextFieldDefaults.colors(focusedTextColor = textPri, unfocusedTextColor = textPri, focusedContainerColor = Color.White.copy(alpha = 0.04f), unfocusedContainerColor = Color.White.copy(alpha = 0.04f), cursorColor = accentRed, focusedBorderColor = Color.White.copy(alpha = 0.50f), unfocusedBorderColor = Color.White.copy(alpha = 0.18f))
    AlertDialog(onDismissRequest = { if (!connecting) onDismiss() }, confirmButton = { ConnectButtonContent(connecting, onConnect, userState, passState)() }, dismissButton = { OsLoginCancelButton(connecting, onDismiss)() }, title = { Text(stringResource(R.string.opensubtitles), fontWeight = FontWeight.Bold, color = textPri) }, text = { LoginFormContent(fieldColors, errorText, userState, passState)() }, shape = RoundedCornerShape(16.dp), containerColor = PowGlass.dialogBg)
}

@Composable
private fun TraktDeviceDialog(prompt: SettingsViewModel.TraktDevicePrompt?, onDismiss: () -> Unit) {
    // The context is passed to the prompt body, which needs it to open the verification page.
    val context = LocalContext.current
    // There is no confirm action. The user reads the code, opens the verification page from the
    // prompt, or cancels, which goes to cancelTraktConnect.
    AlertDialog(onDismissRequest = onDismiss, confirmButton = {}, dismissButton = { DeviceDialogCancelButton(onDismiss)() }, title = { Text(stringResource(R.string.trakt_device_title), fontWeight = FontWeight.Bold, color = textPri) }, text = { TraktDevicePromptContent(prompt, context)() }, shape = RoundedCornerShape(16.dp), containerColor = PowGlass.dialogBg)
}

/**
 * A single-choice list dialog. Choosing an option goes through onSelect, and each caller closes
 * the dialog there. The OK button only dismisses, keeping the current value.
 */
@Composable
private fun SettingsDialog(title: String, list: List<String>, selected: Int, onSelect: (Int) -> Unit, onDismiss: () -> Unit) {
    AlertDialog(onDismissRequest = onDismiss, confirmButton = { TextButton(onClick = onDismiss) { Text("OK") } }, title = { Text(title, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, color = textPri) }, text = { SettingsDialogOptions(list, selected, onSelect)() }, shape = RoundedCornerShape(16.dp), containerColor = PowGlass.dialogBg)
}

/**
 * Known codes map to their own strings. For a code with the "trakt_error:" prefix, the text after
 * the first colon fills the generic message, so "trakt_error:503" shows with "503". Any other
 * unknown code fills the generic message with the whole code. A null code gives null, meaning
 * there is nothing to show.
 */
@Composable
private fun mapTraktErrorCode(code: String?): String? = when {
    code == null -> null
    code == "missing_credentials" -> stringResource(R.string.trakt_error_missing_credentials)
    code == "empty_response" -> stringResource(R.string.trakt_error_empty_response)
    code == "token_missing" -> stringResource(R.string.trakt_error_token_missing)
    code == "code_invalid" -> stringResource(R.string.trakt_error_code_invalid)
    code == "code_used" -> stringResource(R.string.trakt_error_code_used)
    code == "code_expired" -> stringResource(R.string.trakt_error_code_expired)
    code == "connection_refused" -> stringResource(R.string.trakt_error_connection_refused)
    code == "timeout" -> stringResource(R.string.trakt_error_timeout)
    code.startsWith("trakt_error:") -> stringResource(R.string.trakt_error_generic, code.substringAfter(':',code))
    else -> stringResource(R.string.trakt_error_generic, code)
}

/**
 * "download_failed:404" shows the download-failed message with "404". Unlike the Trakt mapper, an
 * unknown code falls back to a generic message that leaves the code out. A null code gives null,
 * so no error line appears.
 */
@Composable
private fun mapOsErrorCode(code: String?): String? = when {
    code == null -> null
    code == "missing_api_key" -> stringResource(R.string.os_error_missing_api_key)
    code == "invalid_credentials" -> stringResource(R.string.os_error_invalid_credentials)
    code == "link_unavailable" -> stringResource(R.string.os_error_link_unavailable)
    code == "empty_response" -> stringResource(R.string.os_error_empty_response)
    code.startsWith("download_failed:") -> stringResource(R.string.os_error_download_failed, code.substringAfter(':',code))
    else -> stringResource(R.string.os_error_generic)
}

/**
 * The circle shows the first letter of the name, upper-cased, and is empty for an empty name. The
 * active row gets a faint red background, a filled red circle, and a check badge in place of the
 * arrow.
 */
@Composable
private fun PlaylistRow(p: Profile, selected: Boolean, onClick: () -> Unit, toggle: Boolean? = null, onToggle: (Boolean) -> Unit = {}, onEdit: (() -> Unit)? = null) {
    val rowDesc = stringResource(R.string.playlist_use_for_profile)
    Row(modifier = Modifier.fillMaxWidth().bounceClick(0.98f, onClick = onClick).background(if (selected) accentRed.copy(alpha = 0.06f) else Color.Transparent).padding(horizontal = 16.dp, vertical = 14.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
        Box(modifier = Modifier.size(34.dp).clip(CircleShape).background(if (selected) accentRed else bgField).border(1.dp, if (selected) accentRed else borderDim, CircleShape), contentAlignment = Alignment.Center) {
            Text(text = p.name.take(1).uppercase(), fontSize = 14.sp, fontWeight = FontWeight.Bold, color = if (selected) Color.White else textSec)
        }
        Column(Modifier.weight(1f)) {
            Text(p.name, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = textPri)
            // Any lastUpdate of zero or below counts as never synced. Otherwise the Long goes to
            // DateFormat.format(Object), which reads a number as milliseconds since the epoch. A
            // new formatter is made on each composition.
            val syncDate = if (p.lastUpdate > 0L) SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(p.lastUpdate) else stringResource(R.string.never_synced)
            Text(syncDate, fontSize = 11.sp, color = textMuted, modifier = Modifier.padding(top = 2.dp))
        }
        if (toggle != null) Switch(checked = toggle, onCheckedChange = onToggle, modifier = Modifier.semantics { contentDescription = rowDesc })
        // The edit action opens the playlist's own settings (credentials, EPG, sections, delete).
        if (onEdit != null) IconButton(onClick = onEdit, modifier = Modifier.size(34.dp)) { Icon(Icons.Default.Edit, stringResource(R.string.edit_playlist), modifier = Modifier.size(18.dp), tint = textSec) }
        // The selected row ends in a red check badge, and every other row ends in a chevron.
        if (selected) {
            Box(modifier = Modifier.size(20.dp).clip(CircleShape).background(accentRed), contentAlignment = Alignment.Center) { Icon(Icons.Default.Check, null, modifier = Modifier.size(12.dp), tint = Color.White) }
        } else Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, modifier = Modifier.size(16.dp), tint = textMuted)
    }
}

/**
 * Section title with a short red bar before it, drawn in small, widely spaced muted text.
 */
@Composable private fun SettingsSectionHeader(title: String) { Row(modifier = Modifier.padding(start = 4.dp, top = 18.dp, end = 0.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) { Box(modifier = Modifier.width(3.dp).height(13.dp).clip(RoundedCornerShape(50)).background(accentRed)); Spacer(Modifier.width(8.dp)); Text(title, fontSize = 10.sp, fontWeight = FontWeight.Bold, color = textMuted, letterSpacing = 1.8.sp) } }

/**
 * Tapping anywhere on the row calls onCheckedChange with the opposite of checked, just as the
 * Switch itself would. A blank subtitle is not drawn.
 */
@Composable
private fun SettingsToggleRow(vector: ImageVector, title: String, subtitle: String = "", checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().bounceClick(0.98f) { onCheckedChange(!checked) }.padding(horizontal = 16.dp, vertical = 14.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
        Box(modifier = Modifier.size(34.dp).clip(RoundedCornerShape(8.dp)).background(bgField), contentAlignment = Alignment.Center) { Icon(vector, null, modifier = Modifier.size(18.dp), tint = textSec) }
        Column(Modifier.weight(1f)) { Text(title, fontSize = 14.sp, fontWeight = FontWeight.Medium, color = textPri); if (subtitle.isNotBlank()) Text(subtitle, fontSize = 12.sp, color = textSec, modifier = Modifier.padding(top = 2.dp)) }
        Switch(checked = checked, onCheckedChange = onCheckedChange, colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = accentRed, uncheckedTrackColor = bgField, uncheckedThumbColor = textMuted, uncheckedBorderColor = borderDim))
    }
}

/**
 * When disabled, the row gets no click handler, and its icon and title turn muted. valueColor
 * tints only the icon, and the subtitle always uses the secondary text colour.
 */
@Composable private fun SettingsRow(vector: ImageVector, title: String, subtitle: String = "", enabled: Boolean = true, valueColor: Color = textSec, onClick: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().then(if (enabled) Modifier.bounceClick(0.98f) { onClick() } else Modifier).padding(horizontal = 16.dp, vertical = 14.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
        Box(modifier = Modifier.size(34.dp).clip(RoundedCornerShape(8.dp)).background(bgField), contentAlignment = Alignment.Center) { Icon(vector, null, modifier = Modifier.size(18.dp), tint = if (enabled) valueColor else textMuted) }
        Column(Modifier.weight(1f)) { Text(title, fontSize = 14.sp, fontWeight = FontWeight.Medium, color = if (enabled) textPri else textMuted); if (subtitle.isNotBlank()) Text(subtitle, fontSize = 12.sp, color = textSec, modifier = Modifier.padding(top = 2.dp)) }
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, modifier = Modifier.size(16.dp), tint = textMuted)
    }
}

/**
 * The label takes the remaining width through its weight, which pushes the value to the right
 * edge.
 */
@Composable private fun SettingsInfoRow(vector: ImageVector, label: String, value: String, valueColor: Color = textSec) { Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) { Box(modifier = Modifier.size(34.dp).clip(RoundedCornerShape(8.dp)).background(bgField), contentAlignment = Alignment.Center) { Icon(vector, null, modifier = Modifier.size(18.dp), tint = textSec) }; Text(label, fontSize = 14.sp, fontWeight = FontWeight.Medium, color = textPri, modifier = Modifier.weight(1f)); Text(value, fontSize = 13.sp, fontWeight = FontWeight.Medium, color = valueColor) } }

/**
 * Icon tint for an account row whose account is connected.
 */
internal val AccentGreen = Color(0xFF4CAF50)

/** A dialog button or body drawn by the composable object itself. */
internal interface ComposableContent {
    // Declared as an operator, so an implementing object can be called with plain parentheses
    // inside a dialog slot.
    @Composable
    operator fun invoke()
}

/**
 * Fades its content in once [visible] is true, sliding it up from [offsetY]. The place is kept
 * from the start, so the layout does not move.
 */
@Composable
private fun StaggeredEntry(visible: Boolean, offsetY: Dp, content: @Composable () -> Unit) {
    // The animation starts at 0, so the first composition runs 0 to 1 over 300 ms. The offset
    // shrinks as (1 - progress) × offsetY. With 20 dp, it is 10 dp at progress 0.5 and 0 at the
    // end. Reading the value inside the graphicsLayer block updates only the layer, and the
    // content does not recompose.
    val progress = remember { Animatable(0f) }
    LaunchedEffect(visible) { progress.animateTo(if (visible) 1f else 0f, tween(durationMillis = 300)) }
    Column(Modifier.graphicsLayer { alpha = progress.value; translationY = (1f - progress.value) * offsetY.toPx() }) { content() }
}

/** Glass card of a settings group. */
@Composable
private fun GlassCard(modifier: Modifier, fill: Color, corner: Dp, bordered: Boolean, content: @Composable () -> Unit) {
    // Clipping before the background keeps both the fill and the child content inside the rounded
    // shape. The 0.6 dp border is added only when bordered is true.
    val shape = RoundedCornerShape(corner)
    Box(modifier.clip(shape).background(fill, shape).then(if (bordered) Modifier.border(0.6.dp, borderDim, shape) else Modifier)) { content() }
}

@Composable
private fun GlassDivider() {
    // A hairline divider inset 16 dp on both sides to match the row padding.
    Box(Modifier.fillMaxWidth().padding(horizontal = 16.dp).height(0.6.dp).background(borderDim))
}

/** The step of the running operation (forget, guide, cache) and its bar; indeterminate with no fraction. */
@Composable
private fun ImportProgressCard(progress: ImportProgress) {
    GlassCard(Modifier.fillMaxWidth(), PowGlass.fillSubtle, 14.dp, true) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(importProgressLabel(LocalContext.current, progress), fontSize = 13.sp, color = textSec)
            val fraction = progress.progress
            // The lambda form of the determinate bar reads the fraction when it draws.
            if (fraction != null) LinearProgressIndicator(progress = { fraction }, modifier = Modifier.fillMaxWidth(), color = accentRed, trackColor = bgField)
            else LinearProgressIndicator(modifier = Modifier.fillMaxWidth(), color = accentRed, trackColor = bgField)
        }
    }
}

@Composable
private fun ErrorCard(text: String) {
    // Error text drawn in the accent red on a 10% red tint of the same card.
    GlassCard(Modifier.fillMaxWidth(), accentRed.copy(alpha = 0.10f), 14.dp, true) {
        Text(text, fontSize = 13.sp, color = accentRed, modifier = Modifier.padding(16.dp))
    }
}

/** The view model's error codes as text; an unknown code is shown as it is. */
@Composable
private fun mapErrorCode(code: String): String = when (code) {
    "no_active_profile" -> stringResource(R.string.err_no_active_profile)
    "epg_failed" -> stringResource(R.string.err_epg_failed)
    "clear_cache" -> stringResource(R.string.err_clear_cache)
    else -> code
}

/** What the About section shows of this device, read from the system. */
private class DeviceSpecs(val model: String?, val androidVersion: String?, val totalRam: String?, val cpu: String?)

/**
 * remember has no keys, so the values are read once and kept while this composable stays in
 * composition. If the activity service is not available, totalMem stays 0 and becomes null, which
 * shows as unknown. cpu is the first supported ABI, such as arm64-v8a, not a processor name.
 */
@Composable
private fun rememberDeviceSpecs(): DeviceSpecs {
    val context = LocalContext.current
    return remember {
        val memory = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.getMemoryInfo(memory)
        DeviceSpecs(
            model = Build.MODEL?.takeIf { it.isNotBlank() },
            androidVersion = Build.VERSION.RELEASE?.takeIf { it.isNotBlank() },
            totalRam = memory.totalMem.takeIf { it > 0L }?.let { Formatter.formatShortFileSize(context, it) },
            cpu = Build.SUPPORTED_ABIS.firstOrNull(),
        )
    }
}
