/*
 * Shows the TV settings as three columns: a section menu, the selected section's content, and a
 * help panel. The selected section is a localized label held in `section`. Clicking or focusing a
 * menu entry sets it, and the content `when` compares it against the same label strings. Settings
 * items report help text through `LocalAideReglage`, which writes `aide`, read by the help panel.
 * Items open dialogs by setting shared `MutableState` flags (`choixOuvert`,
 * `confirmerReinitialisation`, `disconnectTarget`, `showTraktDialog`). The dialogs composed after
 * the layout read those flags and clear them. Helpers at the end turn stored values into option
 * labels and byte sizes.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Tv
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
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
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.tv.ui.components.QrCodeImage
import com.jalranor.powtv_mobile.tv.ui.components.TvDialogButton
import com.jalranor.powtv_mobile.ui.viewmodel.LicenseViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.PairingViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.SettingsViewModel
import java.util.Locale

/**
 * Réglages TV : menu des sections à gauche, réglages de la section au centre, aide à droite.
 * Favoris et historique s'ouvrent dans la zone centrale ; Gauche depuis le menu rend la main au
 * tiroir ([onTabContentFocus]).
 */
@Composable
fun TvSettingsScreen(
    onLogout: () -> Unit = {},
    onNavigateToEditProfile: () -> Unit = {},
    onManageProfiles: () -> Unit = {},
    onTabContentFocus: () -> Unit = {},
    onPlayStream: (String, Int, StreamType) -> Unit = { _, _, _ -> },
    onPlayMovieDirect: (String) -> Unit = {},
    viewModel: SettingsViewModel = hiltViewModel(),
    licenseViewModel: LicenseViewModel = hiltViewModel(),
    pairingViewModel: PairingViewModel = hiltViewModel(),
) {
    // Sections are identified by these localized labels, not by ids. The menu keys, both focus
    // maps and both content `when` blocks all use the same strings.
    val strGeneral = stringResource(R.string.general)
    val strPlayer = stringResource(R.string.player)
    val strConnections = stringResource(R.string.settings_connections)
    val strStorage = stringResource(R.string.storage)
    val strParental = stringResource(R.string.parental_control)
    val strFavorites = stringResource(R.string.favorites)
    val strHistory = stringResource(R.string.history)
    // The list order is the menu order. Each pair holds a label and its icon.
    val sections = listOf(
        strGeneral to Icons.Default.Settings,
        strPlayer to Icons.Default.PlayCircle,
        strConnections to Icons.Default.Sync,
        strStorage to Icons.Default.Storage,
        strParental to Icons.Default.Lock,
        strFavorites to Icons.Default.Favorite,
        strHistory to Icons.Default.History,
    )
    // Two label → FocusRequester maps. `sectionFocus` belongs to the menu entries.
    // `contentFirstFocus` is for a section's first settings row. Both are passed to items so focus
    // can move between menu and content. They are rebuilt only when the label list changes.
    val sectionFocus = remember(sections) { sections.associate { it.first to FocusRequester() } }
    val contentFirstFocus = remember(sections) { sections.associate { it.first to FocusRequester() } }
    // General is shown first. Each later selection replaces this string.
    var section by remember { mutableStateOf(strGeneral) }
    // Title and optional complement for the help panel. The value is null until some item reports
    // help through `LocalAideReglage`.
    var aide by remember { mutableStateOf<Pair<String, String?>?>(null) }

    // These stay as `State` objects instead of being unwrapped, so the item composables read
    // `.value` themselves.
    val session = viewModel.session.collectAsState()
    val deviceInfo = viewModel.deviceInfo.collectAsState()
    val licence = licenseViewModel.licence.collectAsState()
    val bufferSizeMode = viewModel.bufferSizeMode.collectAsState()
    val decoderModeLive = viewModel.decoderModeLive.collectAsState()
    val decoderModeMovies = viewModel.decoderModeMovies.collectAsState()
    val audioSoftwareDecoding = viewModel.audioSoftwareDecoding.collectAsState()
    val seekStepSeconds = viewModel.seekStepSeconds.collectAsState()
    val subtitleSize = viewModel.subtitleSize.collectAsState()
    val subtitleColor = viewModel.subtitleColor.collectAsState()
    val defaultLaunchPage = viewModel.defaultLaunchPage.collectAsState()
    val sidebarExpand = viewModel.sidebarExpand.collectAsState()
    val guideTabEnabled = viewModel.guideTabEnabled.collectAsState()
    val dnsServer = viewModel.dnsServer.collectAsState()
    val traktUser = viewModel.traktUser.collectAsState()
    val traktScrobble = viewModel.traktScrobbleEnabled.collectAsState()
    val epgStatus = viewModel.epgStatus.collectAsState()
    val cacheInfo = viewModel.cacheInfo.collectAsState()
    // Categories and the selected stream type are unwrapped because the parental section uses them
    // directly.
    val categories by viewModel.categories.collectAsState()
    val categoryType by viewModel.categoryType.collectAsState()
    val pairingState by pairingViewModel.state.collectAsState()

    // Which option list is open. Null means none. `ChoixDialogs` shows the matching dialog and
    // sets this back to null after a pick or dismiss.
    val choixOuvert = remember { mutableStateOf<Choix?>(null) }
    val confirmerReinitialisation = remember { mutableStateOf(false) }
    // "trakt" opens the Trakt disconnect confirmation. "" means no confirmation is shown.
    val disconnectTarget = remember { mutableStateOf("") }
    val showTraktDialog = remember { mutableStateOf(false) }
    val showQrCode = remember { mutableStateOf(false) }
    // The same panel requester goes to the QR toggle item and to the pairing panel surface.
    val qrToggleFocusRequester = remember { FocusRequester() }
    val qrPanelFocusRequester = remember { FocusRequester() }
    val context = LocalContext.current

    // Le QR d'appairage ne vit que le temps où il est affiché ; l'appairage accepté le referme.
    LaunchedEffect(showQrCode.value) {
        // Pairing starts when the QR is shown and is cancelled when it is hidden. `cancel` also
        // runs once on the first composition, because the flag starts false.
        if (showQrCode.value) pairingViewModel.start() else pairingViewModel.cancel()
    }
    LaunchedEffect(pairingState) {
        // Approval hides the QR. The effect keyed on `showQrCode` then calls `cancel`.
        if (pairingState is PairingViewModel.State.Approved) showQrCode.value = false
    }
    // Compte Trakt relié : la fenêtre du code se ferme d'elle-même.
    LaunchedEffect(traktUser.value) {
        // The Trakt code dialog stays open until an account is linked or the user cancels.
        if (traktUser.value != null) showTraktDialog.value = false
    }

    // Items get a callback that stores the help title and complement. Any item calling it replaces
    // what the right-hand panel shows.
    CompositionLocalProvider(LocalAideReglage provides { titre, complement -> aide = titre to complement }) {
        Row(modifier = Modifier.fillMaxSize().background(Color.Black)) {
            // ── Menu des sections ──
            Column(
                modifier = Modifier.width(240.dp).fillMaxHeight().padding(horizontal = 16.dp, vertical = 32.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Text(
                    stringResource(R.string.settings),
                    style = TextStyle(fontFamily = AntonTv),
                    fontSize = 30.sp,
                    color = Color.White,
                    modifier = Modifier.padding(start = 8.dp, bottom = 16.dp),
                )
                // Both click and focus select a section, so moving through the menu with the D-pad
                // switches the content right away.
                sections.forEach { (name, icon) ->
                    Surface(
                        onClick = { section = name },
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(sectionFocus.getValue(name))
                            .onFocusChanged { if (it.isFocused) section = name }
                            .onPreviewKeyEvent { ev ->
                                val n = ev.nativeKeyEvent
                                // Only key-down of D-pad Left is consumed, and it hands focus back
                                // to the drawer through `onTabContentFocus`. Every other key
                                // passes through. A held key sends repeated key-downs, so the
                                // callback can run more than once.
                                if (n.action == android.view.KeyEvent.ACTION_DOWN &&
                                    n.keyCode == android.view.KeyEvent.KEYCODE_DPAD_LEFT
                                ) {
                                    onTabContentFocus(); true
                                } else false
                            },
                        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(10.dp)),
                        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f),
                        colors = ClickableSurfaceDefaults.colors(
                            containerColor = if (section == name) Color.White.copy(alpha = 0.10f) else Color.Transparent,
                            contentColor = if (section == name) Color.White else TexteSecondaire,
                            focusedContainerColor = Color.White,
                            focusedContentColor = Color.Black,
                        ),
                    ) {
                        // `IconLabelContent` returns a RowScope block that is invoked here. Its
                        // last argument highlights the selected section.
                        Row(
                            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) { IconLabelContent(icon, name, section == name)(this) }
                    }
                }
            }

            // ── Contenu de la section ──
            Box(modifier = Modifier.weight(1f).fillMaxHeight()) {
                // Favorites and History replace the whole settings list with their own screens.
                // Every other section renders the LazyColumn below.
                when (section) {
                    strFavorites -> TvFavoritesScreen(onPlay = onPlayStream)
                    strHistory -> TvHistoryScreen(onPlay = onPlayStream)
                    else -> LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(horizontal = 24.dp, vertical = 32.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Favorites and History never reach this inner `when`, so each branch only
                        // adds the rows for one settings section.
                        when (section) {
                            strGeneral -> {
                                item { TitreGroupeReglages(stringResource(R.string.profile)) }
                                item {
                                    // Left on the section's first row goes back to its menu entry.
                                    Box(Modifier.onPreviewKeyEvent(remember(sectionFocus, this, strGeneral) {
                                        // The handler is built once per combination of focus map,
                                        // list scope and label, rather than on each recomposition.
                                        SectionKeyHandler(this, sectionFocus, strGeneral)
                                    })) {
                                        with(MyPlaylistsItem(onNavigateToEditProfile, session)) { Contenu() }
                                    }
                                }
                                item {
                                    // The toggle flips `showQrCode`, which adds or removes the
                                    // panel row below and starts or cancels pairing.
                                    QrCodeSettingItem(qrToggleFocusRequester, showQrCode, qrPanelFocusRequester).invoke(this)
                                }
                                // The panel row exists only while the QR is shown.
                                if (showQrCode.value) {
                                    item { PanneauQrAppairage(pairingViewModel, pairingState, qrPanelFocusRequester) }
                                }
                                item {
                                    SettingsActionItem(
                                        title = stringResource(R.string.profile_manage),
                                        subtitle = null,
                                        icon = Icons.Default.People,
                                        onClick = onManageProfiles,
                                    )
                                }
                                item {
                                    SettingsActionItem(
                                        title = stringResource(R.string.logout),
                                        subtitle = stringResource(R.string.select_profile_or_logout),
                                        icon = Icons.AutoMirrored.Filled.Logout,
                                        onClick = onLogout,
                                    )
                                }
                                // The device group (key and licence) appears only after
                                // `deviceInfo` has loaded.
                                if (deviceInfo.value != null) {
                                    item { TitreGroupeReglages(stringResource(R.string.settings_device)) }
                                    item { DeviceKeyItem(deviceInfo) }
                                    item { LicenseStatusItem(licence, deviceInfo) }
                                }
                                item { TitreGroupeReglages(stringResource(R.string.settings_display)) }
                                item { TvSettingsLaunchPageItem(defaultLaunchPage, choixOuvert)(this) }
                                item { TvSettingsSidebarItem(viewModel, sidebarExpand)(this) }
                                item { GuideTabSettingItem(viewModel, guideTabEnabled).invoke(this) }
                            }
                            strPlayer -> {
                                // The first Player row receives both focus maps and the section
                                // label, as does the first Connections row. This wires the
                                // section's first row to its menu entry.
                                item { BufferSizeItem(contentFirstFocus, strPlayer, sectionFocus, bufferSizeMode, choixOuvert) }
                                item { DecoderLiveItem(decoderModeLive, choixOuvert) }
                                item { DecoderVodItem(decoderModeMovies, choixOuvert) }
                                item { AudioSoftwareDecodingItem(viewModel, audioSoftwareDecoding) }
                                item { with(SeekStepItem(seekStepSeconds, choixOuvert)) { Contenu() } }
                                item { TitreGroupeReglages(stringResource(R.string.subtitles)) }
                                item { with(SubtitleSizeItem(subtitleSize, choixOuvert)) { Contenu() } }
                                item { with(SubtitleColorItem(subtitleColor, choixOuvert)) { Contenu() } }
                                item { with(SubtitlePreviewItem(subtitleSize, subtitleColor)) { Contenu() } }
                                item { with(ResetItem(confirmerReinitialisation)) { Contenu() } }
                            }
                            strConnections -> {
                                item {
                                    TvSettingsTraktItem(contentFirstFocus, strConnections, traktUser, viewModel, disconnectTarget, showTraktDialog)(this)
                                }
                                // The Trakt sync row is listed only while a Trakt account is
                                // linked.
                                if (traktUser.value != null) {
                                    item { TvSettingsTraktSyncItem(viewModel, traktScrobble)(this) }
                                }
                                item { TvSettingsDnsItem(dnsServer, choixOuvert)(this) }
                                item { TvSettingsConnexionItem(viewModel)(this) }
                                item { TvSettingsEpgItem(viewModel, epgStatus)(this) }
                            }
                            strStorage -> {
                                item { TvSettingsRecordingsItem(viewModel, onPlayMovieDirect)(this) }
                                item { RecordingFolderItem(viewModel) }
                                item { TvSettingsCacheItem(viewModel, cacheInfo)(this) }
                                item { TvSettingsCacheInfoItem(cacheInfo)(this) }
                                item { TvSettingsClearCacheItem(context, viewModel)(this) }
                            }
                            strParental -> {
                                item {
                                    // Chips that pick which stream type's categories are edited.
                                    // The chip equal to `categoryType` is filled red.
                                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                                        listOf(
                                            Triple(StreamType.LIVE, stringResource(R.string.live_tv), Icons.Default.LiveTv),
                                            Triple(StreamType.MOVIE, stringResource(R.string.movies_title), Icons.Default.Movie),
                                            Triple(StreamType.SERIES, stringResource(R.string.series_title), Icons.Default.Tv),
                                        ).forEach { (type, label, icon) ->
                                            Surface(
                                                onClick = { viewModel.selectCategoryType(type) },
                                                shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(50.dp)),
                                                colors = ClickableSurfaceDefaults.colors(
                                                    containerColor = if (categoryType == type) Rouge else Color.White.copy(alpha = 0.08f),
                                                    contentColor = Color.White,
                                                    focusedContainerColor = Color.White,
                                                    focusedContentColor = Color.Black,
                                                ),
                                            ) {
                                                Row(
                                                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                                                    verticalAlignment = Alignment.CenterVertically,
                                                ) { IconLabelContent(icon, label, categoryType == type)(this) }
                                            }
                                        }
                                    }
                                }
                                item { TitreGroupeReglages(stringResource(R.string.category_lock_hint)) }
                                // LazyColumn keys must be unique, so category names must be
                                // distinct within the list shown.
                                items(categories, key = { it.name }) { item ->
                                    Surface(
                                        onClick = CategoryLockToggle(viewModel, item, item.isLocked),
                                        modifier = Modifier.fillMaxWidth(),
                                        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(10.dp)),
                                        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f),
                                        colors = ClickableSurfaceDefaults.colors(
                                            containerColor = Color.White.copy(alpha = 0.06f),
                                            contentColor = Color.White,
                                            focusedContainerColor = Color.White,
                                            focusedContentColor = Color.Black,
                                        ),
                                    ) {
                                        Row { CategoryLockRowContent(item, item.isLocked)(this) }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // ── Aide ──
            PanneauAideReglage(aide?.first, aide?.second, modifier = Modifier.width(300.dp))
        }
    }

    // The dialogs sit outside the layout and get the current unwrapped values, so the option list
    // can preselect the stored value.
    ChoixDialogs(viewModel, choixOuvert, bufferSizeMode.value, decoderModeLive.value, decoderModeMovies.value,
        seekStepSeconds.value, subtitleSize.value, subtitleColor.value, defaultLaunchPage.value, dnsServer.value)

    // Confirming resets the player settings, then closes. Cancelling only closes.
    if (confirmerReinitialisation.value) {
        TvConfirmationDialog(
            titre = stringResource(R.string.player_reset),
            texte = stringResource(R.string.player_reset_desc),
            confirmer = stringResource(R.string.reset),
            onConfirmer = { viewModel.resetPlayerSettings(); confirmerReinitialisation.value = false },
            onAnnuler = { confirmerReinitialisation.value = false },
        )
    }
    // Confirming disconnects Trakt and clears the target. Cancelling only clears it.
    if (disconnectTarget.value == "trakt") {
        TvConfirmationDialog(
            titre = stringResource(R.string.trakt_disconnect_title),
            texte = stringResource(R.string.trakt_disconnect_desc),
            confirmer = stringResource(R.string.disconnect),
            onConfirmer = { viewModel.disconnectTrakt(); disconnectTarget.value = "" },
            onAnnuler = { disconnectTarget.value = "" },
        )
    }
    // Closing the code dialog also cancels the pending Trakt connection in the view model.
    if (showTraktDialog.value) {
        TraktCodeDialog(viewModel) { viewModel.cancelTraktConnect(); showTraktDialog.value = false }
    }
}

/** La liste d'options du choix ouvert ; choisir enregistre la valeur par le view model et referme. */
@Composable
private fun ChoixDialogs(
    viewModel: SettingsViewModel,
    choixOuvert: androidx.compose.runtime.MutableState<Choix?>,
    bufferSizeMode: Int,
    decoderModeLive: Int,
    decoderModeMovies: Int,
    seekStepSeconds: Int,
    subtitleSize: Int,
    subtitleColor: Int,
    defaultLaunchPage: String,
    dnsServer: String,
) {
    // Nothing is composed while no choice is open.
    val choix = choixOuvert.value ?: return
    val fermer = { choixOuvert.value = null }
    // Option 0 is decoder value 1 and option 1 is value 0. `onChoix` maps the picked index back
    // through this same list.
    val moteurs = listOf(1, 0)
    // Each list's order must match the label order of its option list, because picks are stored as
    // `pages[i]` or `dns[i]`. `indexOf` returns -1 when the stored value is not in the list.
    val pages = listOf("home", "livetv", "movies", "series")
    val dns = listOf("System", "Google", "Cloudflare", "Quad9")
    val (titre, options, selection) = when (choix) {
        Choix.PAGE_DEMARRAGE -> Triple(
            stringResource(R.string.launch_page),
            listOf(R.string.home_title, R.string.live_tv, R.string.movies_title, R.string.series_title)
                .map { OptionReglage(stringResource(it)) },
            pages.indexOf(defaultLaunchPage),
        )
        // The buffer mode is used directly as the option index and saved as the picked index, so
        // modes 0, 1 and 2 line up with standard, large and max.
        Choix.TAMPON -> Triple(
            stringResource(R.string.buffer_size),
            listOf(R.string.buffer_standard, R.string.buffer_large, R.string.buffer_max).map { OptionReglage(stringResource(it)) },
            bufferSizeMode,
        )
        // Any stored decoder value other than 0 counts as 1. For example, 2 → 1 → index 0; 0 →
        // index 1.
        Choix.MOTEUR_LIVE -> Triple(
            stringResource(R.string.decoder_live_title),
            moteurs.map { optionDepuis(it.texteMoteur()) },
            moteurs.indexOf(if (decoderModeLive == 0) 0 else 1),
        )
        Choix.MOTEUR_VOD -> Triple(
            stringResource(R.string.decoder_vod_title),
            moteurs.map { optionDepuis(it.texteMoteur()) },
            moteurs.indexOf(if (decoderModeMovies == 0) 0 else 1),
        )
        // The preselected index is -1 when the stored size is not one of the four listed sizes.
        Choix.TAILLE_ST -> Triple(
            stringResource(R.string.subtitle_size),
            TaillesSousTitres.map { OptionReglage(libelleTailleSousTitres(it)) },
            TaillesSousTitres.indexOf(subtitleSize),
        )
        Choix.COULEUR_ST -> Triple(
            stringResource(R.string.subtitle_color),
            CouleursSousTitres.map { OptionReglage(libelleCouleurSousTitres(it)) },
            CouleursSousTitres.indexOf(subtitleColor),
        )
        // Only 10 s and 30 s are offered. Any stored step other than 30 preselects 10.
        Choix.SAUT -> Triple(
            stringResource(R.string.no_seek),
            listOf(10, 30).map { OptionReglage(stringResource(R.string.seek_seconds, it)) },
            if (seekStepSeconds == 30) 1 else 0,
        )
        Choix.DNS -> Triple(
            stringResource(R.string.dns_server),
            dns.map { OptionReglage(it.libelleDns()) },
            dns.indexOf(dnsServer),
        )
    }
    TvChoixDialog(
        titre = titre,
        options = options,
        selection = selection,
        onChoix = { i ->
            when (choix) {
                // Each pick turns the index back into the stored value, saves it through the view
                // model, then closes the dialog.
                Choix.PAGE_DEMARRAGE -> viewModel.setDefaultLaunchPage(pages[i])
                Choix.TAMPON -> viewModel.setBufferSizeMode(i)
                Choix.MOTEUR_LIVE -> viewModel.setDecoderModeLive(moteurs[i])
                Choix.MOTEUR_VOD -> viewModel.setDecoderModeMovies(moteurs[i])
                Choix.TAILLE_ST -> viewModel.setSubtitleSize(TaillesSousTitres[i])
                Choix.COULEUR_ST -> viewModel.setSubtitleColor(CouleursSousTitres[i])
                // Index 1 saves 30. Any other index saves 10.
                Choix.SAUT -> viewModel.setSeekStepSeconds(if (i == 1) 30 else 10)
                Choix.DNS -> viewModel.setDnsServer(dns[i])
            }
            fermer()
        },
        onFermer = fermer,
    )
}

/** Code d'appairage du compte en QR, avec le code en clair et le temps restant. */
@Composable
private fun PanneauQrAppairage(
    pairingViewModel: PairingViewModel,
    state: PairingViewModel.State,
    qrPanelFocusRequester: FocusRequester,
) {
    // Clicking restarts pairing unless a code is already waiting, so an expired or failed code can
    // be renewed from here.
    Surface(
        onClick = { if (state !is PairingViewModel.State.Waiting) pairingViewModel.start() },
        modifier = Modifier.fillMaxWidth().focusRequester(qrPanelFocusRequester),
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(12.dp)),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = Color.White.copy(alpha = 0.06f),
            contentColor = Color.White,
            focusedContainerColor = Color.White.copy(alpha = 0.12f),
            focusedContentColor = Color.White,
        ),
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(modifier = Modifier.size(160.dp).background(Color.White, RoundedCornerShape(10.dp)).padding(8.dp)) {
                // The QR is drawn only while a code is waiting. In every other state the white
                // square stays empty.
                if (state is PairingViewModel.State.Waiting) {
                    // The QR encodes the view model's pairing URL for the current code.
                    QrCodeImage(content = pairingViewModel.pairUrl(state.code), modifier = Modifier.fillMaxSize())
                }
            }
            Column {
                Text(stringResource(R.string.scan_to_add), fontSize = 14.sp, color = TexteSecondaire)
                when (state) {
                    is PairingViewModel.State.Waiting -> {
                        Text(state.code, fontSize = 28.sp, fontWeight = FontWeight.Black, letterSpacing = 4.sp)
                        // The remaining seconds come from the Waiting state, so the count redraws
                        // each time the view model emits a new state.
                        Text("${state.secondesRestantes} s", fontSize = 12.sp, color = TexteSecondaire)
                    }
                    is PairingViewModel.State.Error -> Text(state.message, fontSize = 13.sp, color = Rouge)
                    // Any other state shows no status line under the scan hint.
                    PairingViewModel.State.Expired -> Text(stringResource(R.string.pair_code_expired), fontSize = 13.sp, color = Rouge)
                    else -> {}
                }
            }
        }
    }
}

/** Connexion Trakt par code d'appareil : l'adresse, son QR et le code à y saisir. */
@Composable
private fun TraktCodeDialog(viewModel: SettingsViewModel, onAnnuler: () -> Unit) {
    // The device code prompt and the error come from the view model, which fills them while the
    // connection is pending.
    val prompt by viewModel.traktPrompt.collectAsState()
    val error by viewModel.traktError.collectAsState()
    Dialog(onDismissRequest = onAnnuler) {
        Column(
            modifier = Modifier
                .width(520.dp)
                .background(Color(0xFF141414), RoundedCornerShape(18.dp))
                .padding(28.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(stringResource(R.string.trakt), fontSize = 22.sp, fontWeight = FontWeight.Bold, color = Color.White)
            Spacer(Modifier.height(16.dp))
            // A local copy lets `p` smart-cast to non-null in the last branch.
            val p = prompt
            // An error wins over the prompt. With neither, the loading text is shown.
            when {
                error != null -> Text(error.orEmpty(), color = Rouge, fontSize = 14.sp)
                p == null -> Text(stringResource(R.string.loading), color = TexteSecondaire, fontSize = 14.sp)
                else -> {
                    Box(modifier = Modifier.size(180.dp).background(Color.White, RoundedCornerShape(10.dp)).padding(8.dp)) {
                        // The QR and the text below both carry the verification URL. The user code
                        // is shown large below them for manual entry.
                        QrCodeImage(content = p.verificationUrl, modifier = Modifier.fillMaxSize())
                    }
                    Spacer(Modifier.height(12.dp))
                    Text(p.verificationUrl, color = TexteSecondaire, fontSize = 14.sp)
                    Text(p.userCode, color = Color.White, fontSize = 30.sp, fontWeight = FontWeight.Black, letterSpacing = 4.sp)
                }
            }
            Spacer(Modifier.height(20.dp))
            // Cancel and dismissing the dialog run the same `onAnnuler`, which cancels the
            // connection and closes.
            TvDialogButton(stringResource(R.string.cancel), onAnnuler)
        }
    }
}

// ─── Libellés des valeurs ────────────────────────────────────────────────────

private val TaillesSousTitres = listOf(14, 18, 22, 28)
/**
 * These lists hold the stored size values and ARGB colours, in option order. `ChoixDialogs`
 * preselects with `indexOf` and saves `list[i]`.
 */
private val CouleursSousTitres = listOf(
    android.graphics.Color.WHITE, android.graphics.Color.YELLOW, android.graphics.Color.CYAN, android.graphics.Color.GREEN,
)

/** « Libellé — explication » du moteur vidéo : 0 dessine sur une SurfaceView, les autres valeurs en mode standard. */
@Composable
internal fun Int.texteMoteur(): String =
    stringResource(if (this == 0) R.string.decoder_surface else R.string.decoder_standard)

/**
 * Unlisted sizes fall back to the medium label. For example, both 18 and 20 read "medium".
 */
@Composable
internal fun libelleTailleSousTitres(sp: Int): String = when (sp) {
    14 -> stringResource(R.string.subtitle_size_small)
    22 -> stringResource(R.string.subtitle_size_large)
    28 -> stringResource(R.string.subtitle_size_xlarge)
    else -> stringResource(R.string.subtitle_size_medium)
}

/**
 * Any colour other than yellow, cyan or green is labelled white.
 */
@Composable
internal fun libelleCouleurSousTitres(argb: Int): String = when (argb) {
    android.graphics.Color.YELLOW -> stringResource(R.string.color_yellow)
    android.graphics.Color.CYAN -> stringResource(R.string.color_cyan)
    android.graphics.Color.GREEN -> stringResource(R.string.color_green)
    else -> stringResource(R.string.color_white)
}

/** « System » est le résolveur de l'appareil ; les autres fournisseurs gardent leur nom. */
@Composable
internal fun String.libelleDns(): String = if (this == "System") stringResource(R.string.system) else this

/** Taille lisible en unités binaires (Ko, Mo, Go). */
internal fun Long.formatBytes(): String = when {
    // `1L shl 30` is 1073741824. For example, 1610612736 bytes → "1.5 Go". `Locale.US` keeps a dot
    // as the decimal separator.
    this >= 1L shl 30 -> String.format(Locale.US, "%.1f Go", this / (1024.0 * 1024.0 * 1024.0))
    // `1L shl 20` is 1048576. For example, 5242880 → "5.0 Mo". Smaller sizes use integer division,
    // so 1500 → "1 Ko" and anything under 1024 → "0 Ko".
    this >= 1L shl 20 -> String.format(Locale.US, "%.1f Mo", this / (1024.0 * 1024.0))
    else -> "${this / 1024} Ko"
}
