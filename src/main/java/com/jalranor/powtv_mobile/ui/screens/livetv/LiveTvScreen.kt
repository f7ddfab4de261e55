/*
 * Builds the Live TV tab in Compose. LiveTvScreen collects the LiveTvViewModel flows into State
 * objects and keeps the tab's UI flags in saveable state, then passes all of it to
 * LiveTvScreenContent. On top of that it layers a multi-view button, a playlist bottom sheet and a
 * full-screen multi-view dialog. A tap on a channel goes to GlobalPlayerViewModel.play, and a long
 * press adds the channel to or removes it from mvSelection, which holds at most MV_MAX_PANES
 * channels. The other composables are the building blocks: a search bar with an accent-insensitive
 * key, category and channel lists, a channel logo with an initials fallback, and an EPG guide
 * whose rows and cards recompute the current program when viewModel.epgData changes.
 */
package com.jalranor.powtv_mobile.ui.screens.livetv

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.RadioButtonChecked
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import coil.compose.SubcomposeAsyncImage
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.model.EpgProgram
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.ui.screens.multiview.MobileMultiViewScreen
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.LiveTvViewModel
import java.text.Normalizer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

/** Nombre de volets au plus dans la multi-vue mobile. */
private const val MV_MAX_PANES = 4

/**
 * Onglet Live TV : catégories (avec recherche), chaînes de la catégorie (liste ou grille, avec
 * recherche, favoris et liste perso), guide EPG avec replay et enregistrement, bascule de
 * playlist et multi-vue (appui long sur une chaîne pour la choisir).
 */
@Composable
fun LiveTvScreen(
    navController: NavController,
    viewModel: LiveTvViewModel = hiltViewModel(),
    playerViewModel: GlobalPlayerViewModel,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // These flows are kept as State objects instead of being unwrapped with by, so each .value is
    // read where a child uses it. profiles is unwrapped because it is only read in this function.
    val categories = viewModel.categories.collectAsState()
    val selectedCategory = viewModel.selectedCategory.collectAsState()
    val channels = viewModel.channels.collectAsState()
    val activeProfile = viewModel.activeProfile.collectAsState()
    val profiles by viewModel.availableProfiles.collectAsState()
    val epgEnabled = viewModel.showEpg.collectAsState()
    val epgLoading = viewModel.epgLoading.collectAsState()
    // Le guide n'est proposé que si la playlist active ne l'a pas désactivé.
    val showEpg = remember { derivedStateOf { epgEnabled.value && activeProfile.value?.showEpg != false } }

    // The search texts and their open flags, the categories/channels toggle, the selected tab and
    // grid mode use rememberSaveable. Strings, Booleans and Ints need no custom saver, so these
    // values survive rotation and process recreation.
    val rechercheCatOuverte = rememberSaveable { mutableStateOf(false) }
    val rechercheCat = rememberSaveable { mutableStateOf("") }
    val rechercheChaine = rememberSaveable { mutableStateOf("") }
    val rechercheChaineOuverte = rememberSaveable { mutableStateOf(false) }
    val showCategories = rememberSaveable { mutableStateOf(true) }
    val selectedTab = rememberSaveable { mutableStateOf(0) }
    val isGrid = rememberSaveable { mutableStateOf(false) }
    // The playlist sheet flag uses plain remember, so a configuration change closes the sheet.
    val showProfileSheet = remember { mutableStateOf(false) }
    // The scroll states are created at this level and passed down, so each list keeps its position
    // even while the content shows another list in its place.
    val categoriesListState = rememberLazyListState()
    val channelsGridState = rememberLazyGridState()
    val channelsListState = rememberLazyListState()

    // Chaînes choisies pour la multi-vue (appui long), dans l'ordre du choix.
    val mvSelection = remember { mutableStateListOf<PlaylistItem>() }
    // The multi-view dialog flag uses plain remember, like mvSelection, so neither is restored
    // after recreation.
    var showMultiView by remember { mutableStateOf(false) }

    // Retour depuis les chaînes : on revient aux catégories plutôt que de quitter l'onglet.
    BackHandler(enabled = selectedTab.value == 0 && !showCategories.value) {
        // Once showCategories is true again, the handler turns itself off, and the next back press
        // goes to the outer handler.
        showCategories.value = true
    }
    // Sans guide disponible, l'onglet EPG n'a plus de sens.
    LaunchedEffect(showEpg.value) {
        // The effect is keyed on the flag, so it reruns each time the flag flips. Forcing tab 0
        // stops selectedTab from pointing at the hidden guide tab. Turning the guide back on does
        // not switch to it.
        if (!showEpg.value) selectedTab.value = 0
    }

    // A plain tap plays the channel in the global player, marked as live, with its localId passed
    // next to the stream URL.
    val onChannelTap: (PlaylistItem) -> Unit = { channel ->
        playerViewModel.play(channel.streamUrl, channel.localId, isLive = true)
    }
    // Channels are matched by localId, not by object equality, so a new instance of the same
    // channel still counts as selected. With 4 channels chosen, a long press on a fifth does
    // nothing; a long press on a chosen channel removes it and frees a slot.
    val onMvToggle: (PlaylistItem) -> Unit = { channel ->
        if (mvSelection.any { it.localId == channel.localId }) {
            mvSelection.removeAll { it.localId == channel.localId }
        } else if (mvSelection.size < MV_MAX_PANES) {
            mvSelection.add(channel)
        }
    }

    // The Box lets the multi-view button float over the bottom-right corner of the content.
    Box(modifier = Modifier.fillMaxSize()) {
        LiveTvScreenContent(
            rechercheCatOuverte = rechercheCatOuverte,
            rechercheCat = rechercheCat,
            categoriesListState = categoriesListState,
            viewModel = viewModel,
            showCategories = showCategories,
            rechercheChaine = rechercheChaine,
            rechercheChaineOuverte = rechercheChaineOuverte,
            channelsGridState = channelsGridState,
            channelsListState = channelsListState,
            onChannelTap = onChannelTap,
            categories = categories,
            selectedCategory = selectedCategory,
            scope = scope,
            playerViewModel = playerViewModel,
            context = context,
            activeProfile = activeProfile,
            showProfileSheet = showProfileSheet,
            showEpg = showEpg,
            selectedTab = selectedTab,
            isGrid = isGrid,
            channels = channels,
            onMvToggle = onMvToggle,
            epgLoading = epgLoading
        )

        // The button appears only once at least one channel is chosen. Its label is formatted with
        // the count, so choosing 3 channels passes 3 to multiview_start.
        if (mvSelection.isNotEmpty()) {
            ExtendedFloatingActionButton(
                onClick = {
                    // Les volets ouvrent leurs propres lecteurs : le lecteur global est fermé.
                    playerViewModel.close()
                    showMultiView = true
                },
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(16.dp),
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = Color.White
            ) {
                // The icon has no description because the text next to it already labels the
                // button.
                Icon(Icons.Default.GridView, contentDescription = null)
                Spacer(Modifier.width(8.dp))
                Text(stringResource(R.string.multiview_start, mvSelection.size))
            }
        }
    }

    // onSelect always closes the sheet, even when the active playlist is tapped. Only a different
    // id triggers switchProfile, and then the screen returns to the category list, so no channel
    // list from the previous playlist stays open.
    if (showProfileSheet.value) {
        LiveProfileSheet(
            profiles = profiles,
            activeId = activeProfile.value?.id,
            onSelect = { profile ->
                showProfileSheet.value = false
                if (profile.id != activeProfile.value?.id) {
                    viewModel.switchProfile(profile.id)
                    showCategories.value = true
                }
            },
            onDismiss = { showProfileSheet.value = false }
        )
    }

    // usePlatformDefaultWidth = false lets the dialog take the full screen width, and
    // decorFitsSystemWindows = false lets its content draw behind the system bars.
    if (showMultiView) {
        Dialog(
            onDismissRequest = { showMultiView = false },
            properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)
        ) {
            // The panes get a snapshot copy of the selection. Only onExit clears it; a plain
            // dismiss hides the dialog but keeps the choice, so the button stays and can reopen
            // it.
            MobileMultiViewScreen(
                channels = mvSelection.toList(),
                onExit = {
                    showMultiView = false
                    mvSelection.clear()
                },
                maxPanes = MV_MAX_PANES,
                model = playerViewModel
            )
        }
    }
}

/** Pastille de la playlist active ; un appui ouvre le choix de playlist. */
@Composable
internal fun LiveProfilePill(
    profile: Profile?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The clip comes before clickable so the touch ripple stays inside the rounded shape.
    Surface(
        modifier = modifier
            .clip(RoundedCornerShape(20.dp))
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(20.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f)
    ) {
        Row(
            modifier = Modifier.padding(start = 10.dp, end = 4.dp, top = 6.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The dot uses the profile's stored color, or the theme primary when no profile is
            // active.
            Box(
                modifier = Modifier
                    .size(10.dp)
                    .background(profile?.let { Color(it.color) } ?: MaterialTheme.colorScheme.primary, CircleShape)
            )
            Spacer(Modifier.width(8.dp))
            // With no active profile, the label falls back to the live_tv string.
            Text(
                text = profile?.name ?: stringResource(R.string.live_tv),
                modifier = Modifier.padding(end = 2.dp),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.labelLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Icon(
                imageVector = Icons.Default.ArrowDropDown,
                contentDescription = stringResource(R.string.playlist_switch),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

/**
 * A bottom sheet lists every playlist. The active one, matched by id, is shown bold with a check
 * mark. Every row calls onSelect, and the caller decides whether anything changes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun LiveProfileSheet(
    profiles: List<Profile>,
    activeId: String?,
    onSelect: (Profile) -> Unit,
    onDismiss: () -> Unit
) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Text(
            text = stringResource(R.string.playlist_switch),
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
            style = MaterialTheme.typography.titleMedium
        )
        LazyColumn(contentPadding = PaddingValues(bottom = 24.dp)) {
            // Rows are created by count with no key, so they are identified by their position.
            items(profiles.size) { index ->
                val profile = profiles[index]
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onSelect(profile) }
                        .padding(horizontal = 20.dp, vertical = 14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        modifier = Modifier
                            .size(12.dp)
                            .background(Color(profile.color), CircleShape)
                    )
                    Spacer(Modifier.width(12.dp))
                    Text(
                        text = profile.name,
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.bodyLarge,
                        fontWeight = if (profile.id == activeId) FontWeight.SemiBold else FontWeight.Normal
                    )
                    if (profile.id == activeId) {
                        Icon(Icons.Default.Check, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                    }
                }
            }
        }
    }
}

/**
 * Barre au-dessus des catégories : titre et loupe, ou champ de recherche ouvert avec sa croix de
 * fermeture (qui vide aussi la recherche).
 */
@Composable
internal fun BarreRecherche(
    ouverte: Boolean,
    texte: String,
    placeholder: String,
    onOuvrir: () -> Unit,
    onTexte: (String) -> Unit,
    onFermer: () -> Unit
) {
    // The label is read here because stringResource is composable and cannot be called inside the
    // semantics block.
    val closeLabel = stringResource(R.string.close)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // When the search is open, the field takes weight 1 so the close button stays at the end.
        // When it is closed, the title takes that space instead.
        if (ouverte) {
            ChampRecherche(texte, placeholder, onTexte, Modifier.weight(1f))
            IconButton(onClick = onFermer, modifier = Modifier.semantics { contentDescription = closeLabel }) { CloseIconPrimary() }
        } else {
            Text(
                text = stringResource(R.string.live_tv_categories),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onBackground
            )
            // The placeholder text also serves as the accessibility label of the search button.
            IconButton(onClick = onOuvrir, modifier = Modifier.semantics { contentDescription = placeholder }) { SearchIcon() }
        }
    }
}

/** Champ de recherche sur une ligne, avec effacement du texte. */
@Composable
internal fun ChampRecherche(
    texte: String,
    placeholder: String,
    onTexte: (String) -> Unit,
    modifier: Modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 12.dp, vertical = 4.dp)
) {
    // The text is passed back exactly as typed. A caller that passes its own modifier replaces the
    // default entirely, padding included, as BarreRecherche does with weight.
    OutlinedTextField(
        value = texte,
        onValueChange = onTexte,
        modifier = modifier,
        placeholder = { Text(placeholder) },
        leadingIcon = { SearchIcon() },
        trailingIcon = { ClearSearchIcon(texte, onTexte) },
        singleLine = true,
        shape = RoundedCornerShape(14.dp)
    )
}

/**
 * Clé de recherche : minuscules, sans accents ni espaces superflus, pour que « Télé » trouve
 * « tele ».
 */
internal fun normaliserRecherche(texte: String): String =
    Normalizer.normalize(texte, Normalizer.Form.NFD)
        .replace(Regex("\\p{Mn}+"), "")
        .lowercase(Locale.ROOT)
        .trim()

/** Liste des catégories live, une carte par catégorie. */
@Composable
internal fun LiveCategoriesScreen(
    categories: List<String>,
    listState: LazyListState,
    onCategoryClick: (String) -> Unit
) {
    // Categories are cards 8dp apart. The list state comes from the caller, so the scroll position
    // outlives this composable.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = listState,
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The item key is the category string itself, so each item keeps its identity by name when
        // the list changes.
        items(
            count = categories.size,
            key = LiveCategoriesItemKey({ it }, categories),
            contentType = LiveCategoriesItemContentType({ null }, categories)
        ) { index -> LiveCategoriesItemContent(categories, onCategoryClick)(this, index) }
    }
}

/**
 * Chaînes de la catégorie, en grille (cartes avec logo) ou en liste (lignes avec le programme en
 * cours). Appui : lecture ; appui long : choix pour la multi-vue.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun LiveChannelsScreen(
    channels: List<PlaylistItem>,
    isGrid: Boolean,
    viewModel: LiveTvViewModel,
    gridState: LazyGridState,
    listState: LazyListState,
    onFavoriteClick: (PlaylistItem) -> Unit,
    onChannelClick: (PlaylistItem) -> Unit,
    onChannelLongPress: (PlaylistItem) -> Unit
) {
    // Lu pour recomposer les programmes en cours quand la fenêtre EPG change.
    val epgData = viewModel.epgData.collectAsState()
    // isGrid chooses between two layouts with separate scroll states, so switching modes does not
    // mix their positions.
    if (isGrid) {
        // Adaptive fits as many columns of at least 140dp as the width allows. On a 360dp screen,
        // 12dp padding on each side leaves 336dp: two columns need 290dp with the 10dp gap, and
        // three would need 440dp, so the grid shows 2.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(minSize = 140.dp),
            modifier = Modifier.fillMaxSize(),
            state = gridState,
            contentPadding = PaddingValues(12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Items are keyed by localId, so each card keeps its state while the list reorders.
            items(
                count = channels.size,
                key = LiveChannelsItems92Key({ it.localId }, channels),
                contentType = LiveChannelsItems102ContentType(LiveChannelsItems92NullType, channels)
            ) { index ->
                val channel = channels[index]
                // Reading epgData here makes the EPG value a key of the remember below, so a new
                // EPG snapshot recomputes the program.
                val epg = epgData.value
                // A null channel id is passed as an empty string along with the name. The lookup
                // reruns only when the channel or the EPG value changes, not on every
                // recomposition.
                val program = remember(channel, epg) { viewModel.getCurrentProgram(channel.id ?: "", channel.name) }
                // aspectRatio(1f) makes the card square. The tap and long-press lambdas are
                // remembered per channel and callback, so recompositions reuse the same instances.
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(1f)
                        .combinedClickable(
                            onClick = remember(channel, onChannelClick) { LiveChannelsScreen2ClickAction(onChannelClick, channel) },
                            onLongClick = remember(channel, onChannelLongPress) { LiveChannelsScreen2LongPressAction(onChannelLongPress, channel) }
                        ),
                    shape = RoundedCornerShape(14.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
                ) {
                    // The favorite and personal-list flags are taken from the channel object as it
                    // is at this composition.
                    with(
                        ChannelCardContent(
                            channel = channel,
                            onPersonalListClick = remember(channel, viewModel) { LiveChannelsScreen2ToggleAction(viewModel, channel) },
                            isPersonalList = channel.isPersonalList,
                            onFavoriteClick = remember(channel, onFavoriteClick) { LiveChannelsScreen2FavoriteAction(onFavoriteClick, channel) },
                            isFavorite = channel.isFavorite,
                            program = program
                        )
                    ) { invoke() }
                }
            }
        }
    } else {
        // The list mode spaces its rows 8dp apart and uses its own list state.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Rows are keyed by localId. The epgData State is passed down so each row can read it
            // for its current program.
            items(
                count = channels.size,
                key = LiveChannelsItems102Key({ it.localId }, channels),
                contentType = LiveChannelsItems102ContentType(LiveChannelsItems102NullType, channels)
            ) { index ->
                LiveChannelsItems102Content(channels, onFavoriteClick, viewModel, onChannelClick, onChannelLongPress, epgData)(this, index)
            }
        }
    }
}

/** Ligne d'une chaîne dans la liste : appui pour regarder, appui long pour la multi-vue. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun ChannelListRow(
    channel: PlaylistItem,
    program: EpgProgram?,
    onFavoriteClick: () -> Unit,
    onPersonalListClick: () -> Unit,
    onClick: () -> Unit,
    onLongPress: () -> Unit
) {
    // The whole card handles the tap and the long press. The icon buttons inside the content
    // handle their own clicks.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .combinedClickable(onClick = onClick, onLongClick = onLongPress),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        // ChannelListRowContent.invoke is an extension on ColumnScope declared as a member. with
        // supplies the instance, and the Card's content lambda supplies the ColumnScope. The
        // constructor takes the personal-list callback first, then the favorite callback.
        with(ChannelListRowContent(onPersonalListClick, onFavoriteClick, channel, program)) { invoke() }
    }
}

/**
 * Logo de la chaîne ; tant qu'il charge, ou s'il manque, les initiales du nom à la taille
 * [fallbackSize].
 */
@Composable
internal fun ChannelLogo(
    item: PlaylistItem,
    modifier: Modifier = Modifier,
    fallbackSize: TextUnit = 16.sp
) {
    // Splits on spaces, hyphens and pipes, drops blank parts, and takes the first letter of the
    // first two words in upper case. "canal+ sport - hd" gives CS, and an empty name gives an
    // empty string. The result is recomputed only when the name changes.
    val initiales = remember(item.name) {
        item.name.split(' ', '-', '|').filter { it.isNotBlank() }.take(2)
            .joinToString("") { it.take(1) }.uppercase()
    }
    // One fallback is reused for three cases: no logo, a logo still loading, and a logo that
    // failed to load.
    val fallback: @Composable () -> Unit = {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(
                text = initiales,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = fallbackSize,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                maxLines = 1
            )
        }
    }
    // A blank URL counts as no logo, so no image request is made for it.
    val logo = item.logoUrl?.takeIf { it.isNotBlank() }
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        if (logo == null) {
            fallback()
        } else {
            // SubcomposeAsyncImage lets the loading and error slots be composables.
            // ContentScale.Fit keeps the whole logo visible inside the box.
            SubcomposeAsyncImage(
                model = logo,
                contentDescription = item.name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit,
                loading = { fallback() },
                error = { fallback() }
            )
        }
    }
}

/**
 * Guide : une ligne par chaîne (logo puis programmes défilant horizontalement). Appui sur le logo :
 * la chaîne en direct ; sur un programme : direct, replay ou programmation d'enregistrement.
 */
@Composable
internal fun EpgGuideScreen(
    channels: List<PlaylistItem>,
    viewModel: LiveTvViewModel,
    epgLoading: Boolean,
    onChannelClick: (PlaylistItem) -> Unit,
    onProgramClick: (PlaylistItem, EpgProgram) -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val epgData = viewModel.epgData.collectAsState()
    // L'heure de référence avance chaque minute, comme la fenêtre EPG du view model.
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Keyed on Unit, the loop starts once when the guide enters composition and is cancelled when
    // it leaves.
    LaunchedEffect(Unit) {
        while (true) {
            // The first update comes 60 seconds after entry; until then now keeps the time it was
            // created with.
            delay(60_000L)
            now = System.currentTimeMillis()
        }
    }
    Column(modifier = Modifier.fillMaxSize()) {
        // The thin bar shows while loading, even when channels are already listed below it.
        if (epgLoading) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
        // With no channels, a spinner shows while loading and the no_epg text shows otherwise.
        // return@Column then leaves the lambda, so the LazyColumn is never built.
        if (channels.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                if (epgLoading) {
                    CircularProgressIndicator()
                } else {
                    Text(
                        text = stringResource(R.string.no_epg),
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
            return@Column
        }
        // Each row receives now, so all rows recompose once a minute as the time moves.
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // Rows are keyed by localId, so each row keeps its state when the channel list
            // changes.
            items(
                count = channels.size,
                key = EpgGuideKeyLambda({ it.localId }, channels),
                contentType = EpgGuideContentTypeLambda(EpgGuideNoneLambda, channels)
            ) { index ->
                EpgGuideChannelRow(
                    channels, epgData, viewModel, now, 90.dp, onChannelClick, context, scope, onProgramClick
                )(this, index)
            }
        }
    }
}

/**
 * Carte d'un programme dans le guide, large de [widthDp] : horaire, titre, marque « en direct »
 * ou « replay », et bouton d'enregistrement pour le programme en cours.
 */
@Composable
internal fun EpgProgramCard(
    program: EpgProgram,
    widthDp: Dp,
    isCurrent: Boolean,
    canReplay: Boolean = false,
    onClick: () -> Unit,
    onRecord: (() -> Unit)? = null
) {
    // The formatter is created once per card and uses the device's default locale and time zone. A
    // program from 20:00 to 21:30 shows as "20:00 - 21:30".
    val heure = remember { SimpleDateFormat("HH:mm", Locale.getDefault()) }
    // fillMaxSize stretches the card to the height of its row. The clip comes before clickable so
    // the ripple follows the 8dp corners.
    Surface(
        modifier = Modifier
            .width(widthDp)
            .fillMaxSize()
            .padding(2.dp)
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(8.dp),
        color = if (isCurrent) MaterialTheme.colorScheme.primary.copy(alpha = 0.22f)
                else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f)
    ) {
        Column(modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The time range takes weight 1, so the replay and record icons stay at the right
                // edge.
                Text(
                    text = heure.format(Date(program.start)) + " - " + heure.format(Date(program.stop)),
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1
                )
                // The replay icon only marks the card. Starting a replay goes through the card's
                // own click.
                if (canReplay) {
                    Icon(
                        imageVector = Icons.Default.History,
                        contentDescription = stringResource(R.string.replay),
                        modifier = Modifier.size(14.dp),
                        tint = MaterialTheme.colorScheme.primary
                    )
                }
                // The record button shows only when the caller passes onRecord. Its click is
                // handled by the button, separately from the card's click.
                if (onRecord != null) {
                    IconButton(onClick = onRecord, modifier = Modifier.size(20.dp)) {
                        Icon(
                            imageVector = Icons.Default.RadioButtonChecked,
                            contentDescription = stringResource(R.string.epg_action_record),
                            modifier = Modifier.size(14.dp),
                            tint = Color(0xFFE50914)
                        )
                    }
                }
            }
            // The title wraps to at most two lines and is bold for the current program.
            Text(
                text = program.title,
                style = MaterialTheme.typography.bodySmall,
                fontWeight = if (isCurrent) FontWeight.Bold else FontWeight.Normal,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            // Only the current program shows a progress bar. The lambda reads program.progress
            // when the bar is drawn.
            if (isCurrent) {
                Spacer(Modifier.height(4.dp))
                LinearProgressIndicator(
                    progress = { program.progress },
                    modifier = Modifier.fillMaxWidth().height(2.dp)
                )
            }
        }
    }
}
