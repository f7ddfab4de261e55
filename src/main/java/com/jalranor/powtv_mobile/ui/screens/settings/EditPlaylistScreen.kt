/*
 * Builds the Compose screen for editing one playlist profile. The entry composable collects four
 * flows from the view model: profile, progress, loading and error. It asks the view model to load
 * the profile for the given id and hosts the content inside a PremiumScreen and a transparent
 * Scaffold. A remembered boolean drives the delete confirmation dialog; it is handed to the top
 * bar and dialog buttons, and dismissing the dialog resets it. The smaller composables (info card,
 * action and switch rows, interval cycler, EPG URL field, refresh button, top bar) share a colour
 * palette declared near the end, and the info card uses a non-throwing host and port parser for
 * its URL summary.
 */
package com.jalranor.powtv_mobile.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.session.LoginType
import com.jalranor.powtv_mobile.ui.components.PremiumScreen
import com.jalranor.powtv_mobile.ui.theme.PowGlass
import com.jalranor.powtv_mobile.ui.theme.glassButtonRed
import com.jalranor.powtv_mobile.ui.theme.glassCircle
import com.jalranor.powtv_mobile.ui.theme.glassPanel
import java.net.URI

/**
 * Écran d'édition d'une playlist : infos, source EPG, actualisation et suppression.
 */
@Composable
@Suppress("ktlint:standard:function-naming")
fun EditPlaylistScreen(
    navController: NavController,
    profileId: String,
    viewModel: EditPlaylistViewModel = hiltViewModel(),
) {
    // The four flows are collected as State holders and passed on without reading them, so their
    // values are read inside EditPlaylistContent rather than in this composable.
    val profileState = viewModel.profile.collectAsState()
    val progressState = viewModel.progress.collectAsState()
    val loadingState = viewModel.loading.collectAsState()
    val errorState = viewModel.error.collectAsState()
    // Kept as a MutableState object rather than a delegated var so the same holder can be passed
    // to the top bar and dialog button builders, which can flip it themselves.
    val showDeleteDialog = remember { mutableStateOf(false) }
    val ctx = LocalContext.current

    // Keyed on profileId, so the load runs on first composition and again only when a different id
    // arrives; ordinary recomposition does not reload the profile.
    LaunchedEffect(profileId) { viewModel.loadProfile(profileId) }

    PremiumScreen {
        // TopBarContent returns a composable lambda that is invoked at once inside the topBar
        // slot; the transparent container colour lets the PremiumScreen background show through
        // behind the content.
        Scaffold(
            topBar = { TopBarContent(navController, profileId, showDeleteDialog)() },
            containerColor = Color.Transparent,
        ) { padding ->
            EditPlaylistContent(padding, loadingState, profileState, viewModel, ctx, navController, progressState, errorState)
        }
    }

    // The dialog is composed outside PremiumScreen and only while the flag is true;
    // onDismissRequest clears it, and the confirm and cancel slots get values built by
    // DeleteButtonContent and CancelButtonContent from the same flag.
    if (showDeleteDialog.value) {
        AlertDialog(
            containerColor = PowGlass.dialogBg,
            shape = RoundedCornerShape(20.dp),
            onDismissRequest = { showDeleteDialog.value = false },
            confirmButton = DeleteButtonContent(viewModel, navController, showDeleteDialog),
            dismissButton = CancelButtonContent(showDeleteDialog),
            title = { Text(stringResource(R.string.delete), color = TextPrimary, fontWeight = FontWeight.Bold) },
            text = { Text(stringResource(R.string.delete_playlist_confirm), color = TextSecond) },
        )
    }
}

/**
 * Champ URL EPG (style glass) : la valeur est propagée à chaque frappe via onValueChange.
 */
@Composable
@Suppress("ktlint:standard:function-naming")
internal fun EpgUrlInput(value: String, onValueChange: (String) -> Unit) {
    // Local copy keyed on value: when the caller supplies a different value the field resets to
    // it, otherwise typing updates this copy and forwards every keystroke through onValueChange.
    var text by remember(value) { mutableStateOf(value) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .glassPanel(shape = PowGlass.shape)
            .padding(16.dp),
    ) {
        Text(
            text = stringResource(R.string.epg_source_url),
            color = TextMuted,
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold,
        )
        // Each change is stored locally before being forwarded, so the field shows the typed text
        // at once even if the caller never passes an updated value back.
        OutlinedTextField(
            value = text,
            onValueChange = {
                text = it
                onValueChange(it)
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            placeholder = { Text("https://", color = TextMuted) },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = TextPrimary,
                unfocusedTextColor = TextPrimary,
                focusedContainerColor = Color.White.copy(alpha = 0.04f),
                unfocusedContainerColor = Color.White.copy(alpha = 0.04f),
                cursorColor = AccentRed,
                focusedBorderColor = Color.White.copy(alpha = 0.5f),
                unfocusedBorderColor = Color.White.copy(alpha = 0.18f),
            ),
        )
        Text(
            text = stringResource(R.string.leave_empty_epg),
            color = TextMuted,
            fontSize = 11.sp,
            modifier = Modifier.padding(top = 6.dp),
        )
    }
}

/** Ligne d'action : icône (tintée AccentRed) | titre et sous-titre | chevron. */
@Composable
@Suppress("ktlint:standard:function-naming")
internal fun ActionRow(icon: ImageVector, title: String, subtitle: String, onClick: () -> Unit) {
    // clickable comes before padding, so the whole row, including its 14dp padding on every side,
    // responds to taps and shows the ripple.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(38.dp)
                .clip(RoundedCornerShape(11.dp))
                .background(Color.White.copy(alpha = 0.06f)),
            contentAlignment = Alignment.Center,
        ) { Icon(icon, null, Modifier.size(20.dp), tint = AccentRed) }
        // weight(1f) gives the text column the remaining width and pushes the chevron to the end;
        // a blank subtitle is left out entirely so the title sits alone.
        Column(Modifier.weight(1f)) {
            Text(title, color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            if (subtitle.isNotBlank()) Text(subtitle, color = TextSecond, fontSize = 12.sp)
        }
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = TextMuted)
    }
}

/**
 * Hairline separator 0.6dp high with a 12dp inset on each side, used between rows and inside
 * InfoCard.
 */
@Composable
@Suppress("ktlint:standard:function-naming")
internal fun Divider() {
    Box(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp)
            .height(0.6.dp)
            .background(Color.White.copy(alpha = 0.08f)),
    )
}

/** Conteneur glass d'un groupe de settings. */
@Composable
@Suppress("ktlint:standard:function-naming")
internal fun GlassGroup(content: @Composable () -> Unit) {
    // Only 4dp of horizontal padding is applied; each child row supplies its own inner padding and
    // height.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .glassPanel(shape = PowGlass.shape)
            .padding(horizontal = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) { content() }
}

/** Bouton icône circulaire en verre, sans indication d'appui. */
@Composable
@Suppress("ktlint:standard:function-naming")
private fun GlassIconButton(vector: ImageVector, description: String, tint: Color = TextPrimary, onClick: () -> Unit) {
    // A remembered MutableInteractionSource with indication set to null gives a fixed 42dp tap
    // target with no ripple or pressed highlight.
    Box(
        modifier = Modifier
            .size(42.dp)
            .glassCircle()
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { Icon(vector, description, Modifier.size(20.dp), tint = tint) }
}

/**
 * Row with the back button, title, edit button and delete button; status bar insets are applied as
 * padding so the bar sits below the system status bar when the screen draws edge to edge.
 */
@Composable
@Suppress("ktlint:standard:function-naming")
internal fun GlassTopBar(title: String, onBackClick: () -> Unit, onEditInfoClick: () -> Unit, onDeleteClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .windowInsetsPadding(WindowInsets.statusBars)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        GlassIconButton(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.back), onClick = onBackClick)
        // weight(1f) lets the title fill the space between the buttons and cut off with an
        // ellipsis on one line, keeping the edit and delete buttons at the end.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = TextPrimary,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        GlassIconButton(Icons.Filled.Edit, stringResource(R.string.edit_credentials), onClick = onEditInfoClick)
        // Only the delete button overrides the default TextPrimary tint, using AccentRed.
        GlassIconButton(Icons.Filled.Delete, stringResource(R.string.delete), tint = AccentRed, onClick = onDeleteClick)
    }
}

/**
 * Carte d'infos de la playlist : nom, hôte et port de l'URL ; pour XTREAM, ajoute
 * l'utilisateur, le mot de passe masqué (•••) et la date d'expiration.
 */
@Composable
@Suppress("ktlint:standard:function-naming")
internal fun InfoCard(profile: Profile, expiration: String? = null, isExpired: Boolean = false) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .glassPanel(shape = PowGlass.shapeLarge)
            .padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        /* En-tête carte : pastille TV + nom */
        Row(
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // 48dp rounded badge filled with a two-stop AccentRed gradient at 30% and 10% alpha
            // behind the TV icon.
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(
                        brush = Brush.linearGradient(listOf(AccentRed.copy(alpha = 0.30f), AccentRed.copy(alpha = 0.10f))),
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Filled.Tv, null, Modifier.size(24.dp), tint = Color(0xFFFFAEB3))
            }
            Column(Modifier.weight(1f)) {
                Text(stringResource(R.string.playlist_name).uppercase(), color = TextMuted, fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
                Text(profile.name, color = TextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }

        // The Xtream base URL wins when it is non-null; otherwise the M3U URL is used, and a
        // missing M3U URL becomes an empty string, which parseHostPort turns into (null, null).
        val url = profile.xtreamBaseUrl ?: profile.m3uUrl.orEmpty()
        val uri = url.parseHostPort()
        val host = uri.first
        val port = uri.second
        // The section appears if either part of the URL parsed or the profile is XTREAM; an M3U
        // profile whose URL yields neither host nor port shows only the name header.
        if (host != null || port != null || profile.loginType == LoginType.XTREAM) {
            Divider()
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(24.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The host takes the remaining width and the port keeps its natural width after
                // it; when no host parsed, the port appears alone at the start.
                if (host != null) InfoRowItem(label = stringResource(R.string.host), value = host, modifier = Modifier.weight(1f))
                if (port != null) InfoRowItem(label = "Port", value = port.toString())
            }
            if (profile.loginType == LoginType.XTREAM) {
                // The username row is shown only when the value is non-null and not blank.
                profile.xtreamUsername?.takeIf { it.isNotBlank() }?.let {
                    InfoRowItem(label = stringResource(R.string.username), value = it)
                }
                // The password row always shows eight bullets whatever the real length, so neither
                // the value nor its length is displayed.
                if (profile.xtreamPassword?.isNotBlank() == true) {
                    InfoRowItem(label = stringResource(R.string.password), value = "••••••••")
                }
                // Shown only for a non-blank expiration; when isExpired is true the expired banner
                // text is appended after a dash and the value turns red, while isExpired alone
                // with no date shows nothing.
                if (!expiration.isNullOrBlank()) {
                    InfoRowItem(
                        label = stringResource(R.string.expiration_date),
                        value = if (isExpired) "$expiration  —  ${stringResource(R.string.playlist_expired_banner)}" else expiration,
                        color = if (isExpired) Color(0xFFFF5252) else TextPrimary,
                    )
                }
            }
        }
    }
}

/** Sélecteur d'intervalle : chaque appui passe à la valeur suivante (6 h → … → 1 semaine → 6 h). */
@Composable
@Suppress("ktlint:standard:function-naming")
internal fun IntervalSelector(current: Int, onSelect: (Int) -> Unit) {
    // Next value in the cycle, in hours: 48 gives 72, 72 gives 168, and 168 falls to else and
    // wraps to 6; any value outside the list, such as 36, also jumps to 6.
    val next = when (current) {
        6 -> 12; 12 -> 24; 24 -> 48; 48 -> 72; 72 -> 168
        else -> 6
    }
    val labels = mapOf(
        6 to "6 Heures",
        12 to "12 Heures",
        24 to "1 Jour",
        48 to "2 Jours",
        72 to "3 Jours",
        168 to "1 Semaine",
    )
    // The whole 56dp row is the tap target; each tap only reports next through onSelect, so the
    // caller must pass it back as current for the cycle to advance.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .clickable { onSelect(next) }
            .padding(horizontal = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(stringResource(R.string.refresh_interval), color = TextPrimary, fontSize = 15.sp)
        // Values without a label fall back to the number followed by " h", so a stored 36 shows
        // "36 h" until the next tap moves it to 6.
        Text(labels[current] ?: "$current h", color = AccentRed, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}

/** Ligne info étiquette/valeur de la carte info. */
@Composable
@Suppress("ktlint:standard:function-naming")
private fun InfoRowItem(label: String, value: String, modifier: Modifier = Modifier, color: Color = TextPrimary) {
    // The label is uppercased; the value stays on one line with an ellipsis, and its colour
    // defaults to TextPrimary unless the caller passes another, as InfoCard does for an expired
    // date.
    Column(modifier = modifier) {
        Text(label.uppercase(), color = TextMuted, fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
        Text(value, color = color, fontSize = 14.sp, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * Bouton Actualiser (style premium Pow) : icône + label + dernier rafraîchissement.
 */
@Composable
@Suppress("ktlint:standard:function-naming")
internal fun RefreshButton(enabled: Boolean, lastUpdate: String, onRefresh: () -> Unit) {
    // clip comes before the red glass fill and clickable, so both the fill and the touch ripple
    // are confined to PowGlass.shape; when enabled is false taps are ignored, but nothing here
    // changes the button's look.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(PowGlass.shape)
            .glassButtonRed(shape = PowGlass.shape)
            .clickable(enabled = enabled, onClick = onRefresh)
            .padding(horizontal = 18.dp, vertical = 14.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Filled.Refresh, null, Modifier.size(22.dp), tint = TextPrimary)
            Column {
                Text(
                    stringResource(R.string.refresh_now),
                    color = TextPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                )
                // An empty lastUpdate still shows the label, with nothing after it.
                Text("Dernier : $lastUpdate", color = TextPrimary.copy(alpha = 0.8f), fontSize = 11.sp)
            }
        }
    }
}

/** En-tête de section. */
@Composable
@Suppress("ktlint:standard:function-naming")
internal fun SectionHeader(title: String) {
    // Small muted caption with 6dp start and top padding, placed above a group of rows.
    Text(
        text = title,
        color = TextMuted,
        fontSize = 11.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(start = 6.dp, top = 6.dp, bottom = 2.dp),
    )
}

/** Ligne libellé + interrupteur. */
@Composable
@Suppress("ktlint:standard:function-naming")
internal fun SwitchRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // The row itself is not clickable; only the Switch toggles, and it passes the requested state
    // to onCheckedChange, so the caller must feed it back as checked for the switch to move.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .padding(horizontal = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(label, color = TextPrimary, fontSize = 15.sp)
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(
                checkedThumbColor = Color.White,
                checkedTrackColor = AccentRed,
                checkedBorderColor = Color.Transparent,
                uncheckedThumbColor = Color.White.copy(alpha = 0.9f),
                uncheckedTrackColor = Color.White.copy(alpha = 0.12f),
                uncheckedBorderColor = Color.White.copy(alpha = 0.2f),
            ),
        )
    }
}

private val BgDeep = Color(0xFF050507)
/**
 * The internal colours are visible across the module, so the other composables in this file and
 * elsewhere in the module can share the same palette.
 */
internal val AccentRed = Color(0xFFE50914)
internal val TextPrimary = Color(0xFFFFFFFF)
internal val TextSecond = Color(0xFFB8B8C0)
internal val TextMuted = Color(0xFF6B6B75)

/* Extrait l'hôte et le port d'une URL sans jamais lever d'exception (best-effort). */
private fun String.parseHostPort(): Pair<String?, Int?> {
    // Blank input returns (null, null) at once without building a URI.
    if (isBlank()) return null to null
    // runCatching absorbs the exception URI throws for malformed text, so any parse failure also
    // ends as (null, null).
    return runCatching {
        val uri = URI(this)
        // java.net.URI leaves host null when the authority is not a valid server name, so the text
        // before the first colon of the authority is used instead; for an authority "my_host:8080"
        // this yields "my_host" with the port left null.
        val host = uri.host ?: uri.authority?.substringBefore(":")
        // URI reports -1 when no port is given, so only positive ports are kept: an authority
        // "host:8080" gives 8080, while "host" gives null.
        val port = uri.port.takeIf { it > 0 }
        host to port
    }.getOrDefault(null to null)
}
