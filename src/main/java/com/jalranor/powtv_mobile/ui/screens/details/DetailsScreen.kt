/*
 * Renders the details page for one playlist item, movie or series, and the small pieces it is
 * built from. DetailsScreen collects every view-model flow into Compose state. It owns a
 * notification-permission launcher and a pending-episode slot, and passes all of this to
 * DetailsScreenScaffoldContent, which is invoked with the Scaffold padding. renderDetailsContent
 * lays out a fixed backdrop with scrolling content over it, in this order: title, metadata chips,
 * play actions, favourite and Trakt, synopsis, then rows of episodes, cast, similar titles and
 * alternate sources. The download helpers and the launcher callback pass a waiting episode through
 * the pending slot, so the slot must be filled before the permission dialog is launched. The label
 * helpers derive language and quality tags from the item name alone, and extractBackdropColor
 * averages a small decode of the backdrop into a tint colour.
 */
package com.jalranor.powtv_mobile.ui.screens.details

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.components.LocalTraktSheet
import com.jalranor.powtv_mobile.ui.theme.PowGlass
import com.jalranor.powtv_mobile.ui.viewmodel.DetailsViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.TraktSheetViewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import android.graphics.drawable.BitmapDrawable
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.rememberUpdatedState
import com.jalranor.powtv_mobile.ui.screens.details.DetailsScreenScaffoldContent.Companion.findEpisodeDownload
import com.jalranor.powtv_mobile.ui.screens.details.DetailsScreenScaffoldContent.Companion.playWithOfflineSupport
import androidx.compose.ui.hapticfeedback.HapticFeedback
import coil.imageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.jalranor.powtv_mobile.data.download.MyDownload
import com.jalranor.powtv_mobile.data.download.OfflineDownloadIds
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.ui.theme.glassCircle
import com.jalranor.powtv_mobile.ui.viewmodel.EpisodeUi
import com.jalranor.powtv_mobile.ui.viewmodel.PersonUi
import com.jalranor.powtv_mobile.ui.viewmodel.SimilarUi

/**
 * Shorthand for the parameterless callbacks that the cards and buttons below take; each composable
 * calls it from its click or long-press handler.
 */
private typealias NoArgAction = () -> Unit

/**
 * Shows one cast member as a round photo above a name and an optional subtitle; the fixed 110 dp
 * width keeps every chip in the cast row equally wide, so long names are cut with an ellipsis on
 * one line.
 */
@Composable
private fun ActorChip(name: String, subtitle: String?, profileUrl: String?) {
    Column(
        modifier = Modifier.width(110.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The 76 dp circular surface clips the cropped photo to a disc; a null profileUrl leaves
        // just the plain circle in the surface colour.
        Surface(
            modifier = Modifier.size(76.dp),
            shape = CircleShape,
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 2.dp
        ) {
            AsyncImage(model = profileUrl, contentDescription = name, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
        Text(
            text = name,
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.labelMedium,
            textAlign = androidx.compose.ui.text.style.TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // A null or blank subtitle drops the second line entirely instead of leaving an empty
        // text, so chips with and without a role differ in height.
        if (!subtitle.isNullOrBlank()) {
            Text(
                text = subtitle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
                textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

/**
 * Card for a source found under another profile: a 230 dp image with the profile name at top left,
 * an optional quality badge at top right and an optional language badge at bottom left, with the
 * item name below. Quality and language come from qualityLabel and languageLabel, which both read
 * only item.name.
 */
@Composable
internal fun CrossProfileSourceCard(item: PlaylistItem, profileName: String?, onClick: NoArgAction) {
    val theme = MaterialTheme
    // The backdrop is preferred and the logo is used only when there is no backdrop; with both
    // null the image gets a null model over its black background.
    val imageUrl = item.backdropUrl ?: item.logoUrl
    val quality = qualityLabel(item)
    val language = languageLabel(item)
    Column(
        modifier = Modifier
            .width(170.dp)
            .background(Color.Transparent)
            .clickable { onClick.invoke() },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .height(230.dp),
            shape = theme.shapes.large,
            color = theme.colorScheme.surface,
            tonalElevation = 2.dp
        ) {
            Box(modifier = Modifier.fillMaxSize()) {
                AsyncImage(
                    model = imageUrl,
                    contentDescription = item.name,
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black),
                    contentScale = ContentScale.Crop
                )
                Surface(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(8.dp)
                        .border(BorderStroke(0.6.dp, glassBorder), RoundedCornerShape(10.dp)),
                    shape = RoundedCornerShape(10.dp),
                    color = glassFill
                ) {
                    // A null profile name still draws the badge, with an empty string as its text.
                    CrossProfileSourceCardNameText(profileName.orEmpty())
                }
                if (quality != null) {
                    Surface(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(8.dp),
                        shape = RoundedCornerShape(6.dp),
                        color = Color(0xFFE50914),
                    ) {
                        CrossProfileSourceCardQualityText(quality)
                    }
                }
                // Drawn after the top badges but fully transparent down to half the height, so it
                // leaves them untouched while darkening the lower half where the language badge
                // sits.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            Brush.verticalGradient(
                                0.5f to Color.Transparent,
                                1f to Color.Black.copy(alpha = 0.85f)
                            )
                        )
                )
                // Declared after the gradient so it draws on top of the darkened area rather than
                // under it.
                if (language != null) {
                    Surface(
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .padding(10.dp)
                            .border(BorderStroke(0.5.dp, glassBorder), RoundedCornerShape(6.dp)),
                        shape = RoundedCornerShape(6.dp),
                        color = glassFill
                    ) {
                        CrossProfileSourceCardLangText(language)
                    }
                }
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = item.name,
            color = theme.colorScheme.onSurfaceVariant,
            style = theme.typography.bodySmall,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            modifier = Modifier.padding(horizontal = 2.dp)
        )
    }
}

/**
 * Entry composable for the route. It turns each view-model flow into state, owns the
 * notification-permission launcher and the pending-episode slot that handleEpisodeDownloadClick
 * writes to, and passes everything to DetailsScreenScaffoldContent. Any emission recomposes this
 * function and rebuilds the content with the new values.
 */
@Composable
fun DetailsScreen(
    navController: NavController,
    viewModel: DetailsViewModel = hiltViewModel(),
    playerViewModel: GlobalPlayerViewModel,
) {
    // collectAsState on these state flows starts from each flow's current value, so the first
    // frame already shows whatever the view model holds.
    val item by viewModel.item.collectAsState()
    val alternateSources by viewModel.alternateSources.collectAsState()
    val crossProfileAlternates by viewModel.crossProfileAlternates.collectAsState()
    val tmdbRating by viewModel.tmdbRating.collectAsState()
    val tmdbGenres by viewModel.tmdbGenres.collectAsState()
    val tmdbOverview by viewModel.tmdbOverview.collectAsState()
    val tmdbBackdropUrl by viewModel.tmdbBackdropUrl.collectAsState()
    val tmdbPosterUrl by viewModel.tmdbPosterUrl.collectAsState()
    val tmdbLogoUrl by viewModel.tmdbLogoUrl.collectAsState()
    val tmdbCast by viewModel.tmdbCast.collectAsState()
    val tmdbSimilar by viewModel.tmdbSimilar.collectAsState()
    val tmdbTrailerKey by viewModel.tmdbTrailerKey.collectAsState()
    val tmdbLoading by viewModel.tmdbLoading.collectAsState()
    val tmdbError by viewModel.tmdbError.collectAsState()
    val seasons by viewModel.seasons.collectAsState()
    val selectedSeason by viewModel.selectedSeason.collectAsState()
    val episodes by viewModel.episodes.collectAsState()
    val episodesWatchedSummary by viewModel.episodesWatchedSummary.collectAsState()
    val progress by viewModel.progress.collectAsState()
    val resumeTime by viewModel.resumeTime.collectAsState()
    val resumeEpisodeId by viewModel.resumeEpisodeId.collectAsState()
    val context = androidx.compose.ui.platform.LocalContext.current
    val traktSheetViewModel: TraktSheetViewModel = hiltViewModel()
    // remember without keys evaluates isConfigured once, on first composition; a later change is
    // seen only after the screen leaves composition and comes back.
    val isTraktConfigured = remember { traktSheetViewModel.isConfigured() }
    val traktSheetState = LocalTraktSheet.current
    val feedback = androidx.compose.ui.platform.LocalHapticFeedback.current
    val currentDownload by viewModel.currentDownload.collectAsState()
    val downloadStatus by viewModel.downloadStatus.collectAsState()
    val isOffline by viewModel.isOffline.collectAsState()
    // Holds the episode whose download waits on the permission dialog. handleEpisodeDownloadClick
    // fills it before launching the request and the launcher callback reads it, so it lives here
    // where both can reach it; null means the request came from the movie button.
    val pendingDownloadEpisode = remember { mutableStateOf<com.jalranor.powtv_mobile.ui.viewmodel.EpisodeUi?>(null) }
    // The download runs whether or not the notification permission was granted.
    val notificationPermissionLauncher = androidx.activity.compose.rememberLauncherForActivityResult(
        contract = androidx.activity.result.contract.ActivityResultContracts.RequestPermission(),
        onResult = { granted ->
            if (granted || Build.VERSION.SDK_INT < 33) {
                // The pending episode decides between an episode download and the whole-item
                // download; the slot is then cleared so a later movie request does not pick up a
                // stale episode.
                pendingDownloadEpisode.value?.let { viewModel.download(it) } ?: viewModel.download()
            } else {
                pendingDownloadEpisode.value?.let { viewModel.download(it) } ?: viewModel.download()
            }
            pendingDownloadEpisode.value = null
        },
    )
    // Keyed on the status, so it runs again each time the view model publishes a new value; a null
    // status shows nothing.
    LaunchedEffect(downloadStatus) {
        // true shows the short download-started toast and false the longer no-space toast; in both
        // cases the status is handed back through resetDownloadStatus after the toast.
        downloadStatus?.let { started ->
            if (started) {
                Toast.makeText(context, context.getString(R.string.download_started), Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, context.getString(R.string.download_no_space), Toast.LENGTH_LONG).show()
            }
            viewModel.resetDownloadStatus()
        }
    }

    // The content built from all collected state is invoked with the Scaffold's inner padding; the
    // pending slot is passed as the MutableState itself, not its value, so the content can write
    // to it.
    Scaffold { padding ->
        DetailsScreenScaffoldContent(
            context = context,
            viewModel = viewModel,
            item = item,
            tmdbBackdropUrl = tmdbBackdropUrl,
            tmdbPosterUrl = tmdbPosterUrl,
            navController = navController,
            traktConfigured = isTraktConfigured,
            openTraktSheet = traktSheetState,
            tmdbLogoUrl = tmdbLogoUrl,
            tmdbOverview = tmdbOverview,
            isOffline = isOffline,
            playerViewModel = playerViewModel,
            episodes = episodes,
            haptics = feedback,
            notificationPermissionLauncher = notificationPermissionLauncher,
            tmdbSimilar = tmdbSimilar,
            crossProfileAlternates = crossProfileAlternates,
            resumeEpisodeId = resumeEpisodeId,
            selectedSeason = selectedSeason,
            resumeTime = resumeTime,
            seasons = seasons,
            tmdbTrailerKey = tmdbTrailerKey,
            currentDownload = currentDownload,
            progress = progress,
            tmdbRating = tmdbRating,
            tmdbGenres = tmdbGenres,
            episodesWatchedSummary = episodesWatchedSummary,
            pendingEpisodeDownload = pendingDownloadEpisode,
            tmdbError = tmdbError,
            tmdbCast = tmdbCast,
            alternateSources = alternateSources,
        )(padding)
    }
}

/**
 * Starts the whole-item download, first asking for the notification permission on API 33 and later
 * when it is not granted. Below API 33 there is no runtime prompt for it, so the download starts
 * at once.
 */
private fun handleDownloadClick(
    context: android.content.Context,
    permissionLauncher: androidx.activity.compose.ManagedActivityResultLauncher<String, Boolean>,
    model: DetailsViewModel,
) {
    if (Build.VERSION.SDK_INT >= 33) {
        val granted = androidx.core.content.ContextCompat
            .checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
            android.content.pm.PackageManager.PERMISSION_GRANTED
        if (!granted) {
            // Returns without downloading. The launcher callback in DetailsScreen starts the
            // download after the dialog closes, and since no episode was stored it calls the
            // no-argument download.
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            return
        }
    }
    model.download()
}

/**
 * Same permission gate as handleDownloadClick, but for one episode, which is parked in
 * pendingDownloadEpisode so the permission callback can download that episode.
 */
internal fun handleEpisodeDownloadClick(
    context: android.content.Context,
    permissionLauncher: androidx.activity.compose.ManagedActivityResultLauncher<String, Boolean>,
    model: DetailsViewModel,
    pendingDownloadEpisode: MutableState<com.jalranor.powtv_mobile.ui.viewmodel.EpisodeUi?>,
    episode: com.jalranor.powtv_mobile.ui.viewmodel.EpisodeUi,
) {
    if (Build.VERSION.SDK_INT >= 33) {
        val granted = androidx.core.content.ContextCompat
            .checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
            android.content.pm.PackageManager.PERMISSION_GRANTED
        if (!granted) {
            // Set before launch because the callback uses whatever the slot holds when the dialog
            // returns, and a null value there makes it download the whole item instead.
            pendingDownloadEpisode.value = episode
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            return
        }
    }
    model.download(episode)
}


/**
 * Square glass download button. It is disabled when canDownload is false and whenever
 * currentDownload is non-null, whatever that download's state, and it shows DownloadButtonContent
 * for the current record.
 */
@Composable
private fun DownloadButton(
    canDownload: Boolean,
    currentDownload: com.jalranor.powtv_mobile.data.download.MyDownload?,
    onClick: NoArgAction,
) {
    val buttonShape = RoundedCornerShape(18.dp)
    Button(
        onClick = { onClick.invoke() },
        modifier = Modifier
            .height(56.dp)
            .width(64.dp)
            .then(glassBorder(buttonShape)),
        enabled = canDownload && currentDownload == null,
        shape = buttonShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = glassFill,
            contentColor = Color.White,
        ),
        elevation = ButtonDefaults.buttonElevation(defaultElevation = 0.dp, pressedElevation = 0.dp),
    ) {
        DownloadButtonContent(currentDownload = currentDownload)
    }
}

/**
 * A 230 by 140 dp episode tile: a tap and a long press go to the two callbacks, while the download
 * icon inside gets its own taps through onDownloadClick.
 */
@Composable
private fun EpisodeCard(
    episode: com.jalranor.powtv_mobile.ui.viewmodel.EpisodeUi,
    label: String?,
    currentDownload: com.jalranor.powtv_mobile.data.download.MyDownload?,
    onClick: NoArgAction,
    onLongClick: NoArgAction,
    onDownloadClick: NoArgAction,
) {
    // Builds the corner label: season 2 with episode 5 gives "S2 • E5", and an episode without a
    // number shows only "S2".
    val episodeLabel = if (episode.episodeNum != null) {
        "S${episode.season} \u2022 E${episode.episodeNum}"
    } else {
        "S${episode.season}"
    }
    Surface(
        modifier = Modifier
            .height(140.dp)
            .width(230.dp)
            .combinedClickable(onClick = { onClick.invoke() }, onLongClick = { onLongClick.invoke() }),
        shape = MaterialTheme.shapes.large,
        tonalElevation = 2.dp,
    ) {
        EpisodeCardContent(
            episode = episode,
            label = label,
            currentDownload = currentDownload,
            onDownloadClick = onDownloadClick,
            episodeLabel = episodeLabel,
        )
    }
}

/**
 * Rounded glass pill with an optional leading icon; tint colours only the icon, and the text
 * always uses onSurfaceVariant.
 */
@Composable
private fun MetaChip(
    text: String,
    icon: ImageVector? = null,
    tint: Color = MaterialTheme.colorScheme.onSurfaceVariant,
) {
    val shape = RoundedCornerShape(14.dp)
    Surface(
        shape = shape,
        color = glassFill,
        modifier = Modifier.border(BorderStroke(0.5.dp, glassBorder), shape)
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            if (icon != null) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = tint
                )
            }
            Text(
                text = text,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium
            )
        }
    }
}

/**
 * Horizontally scrolling chip row in the fixed order source label, rating, year, then genres. Each
 * chip is left out when its value is missing, so the row can be empty.
 */
@Composable
private fun MetaRow(
    requestedBy: String?,
    tmdbRating: Double?,
    movieYear: String?,
    tmdbGenres: List<String>,
) {
    // sourceLabel returns "Source" when it finds neither language nor quality, and that fallback
    // is dropped here, so the chip appears only with a real label such as "FR 4K".
    val requestedByClean = requestedBy?.takeIf { it.isNotBlank() && it != "Source" }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (requestedByClean != null) {
            MetaChip(text = requestedByClean)
        }
        // Zero or negative ratings count as absent. Locale.US keeps a dot as the separator on any
        // device locale, so 7.46 shows as "7.5".
        if (tmdbRating != null && tmdbRating > 0.0) {
            MetaChip(
                text = String.format(java.util.Locale.US, "%.1f", tmdbRating),
                icon = Icons.Filled.Star,
                tint = Color(0xFFFFC107)
            )
        }
        if (!movieYear.isNullOrBlank()) {
            MetaChip(text = movieYear)
        }
        // Only the first three genres get chips; five genres give three chips.
        tmdbGenres.take(3).forEach { genre ->
            MetaChip(text = genre)
        }
    }
}

/**
 * A 150 by 210 dp card for another source of the same title in this playlist, with the sourceLabel
 * text over a bottom gradient and the item name below. With isActive the surface takes the primary
 * colour at 12% alpha instead of the plain surface colour.
 */
@Composable
internal fun OtherSourceCard(item: PlaylistItem, isActive: Boolean, onClick: NoArgAction) {
    val theme = MaterialTheme
    val imageUrl = item.backdropUrl ?: item.logoUrl
    Column(
        modifier = Modifier
            .width(150.dp)
            .background(Color.Transparent)
            .clickable { onClick.invoke() },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .height(210.dp),
            shape = theme.shapes.large,
            color = if (isActive) theme.colorScheme.primary.copy(alpha = 0.12f) else theme.colorScheme.surface,
            tonalElevation = 2.dp
        ) {
            Box(modifier = Modifier.fillMaxSize()) {
                AsyncImage(
                    model = imageUrl,
                    contentDescription = item.name,
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black),
                    contentScale = ContentScale.Crop
                )
                Surface(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            Brush.verticalGradient(
                                0.5f to Color.Transparent,
                                1f to Color.Black.copy(alpha = 0.75f)
                            )
                        ),
                    color = Color.Transparent
                ) {}
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(10.dp),
                    contentAlignment = Alignment.BottomStart
                ) {
                    // sourceLabel never returns an empty string, so this line always has text, at
                    // least "Source".
                    Text(
                        text = sourceLabel(item),
                        style = theme.typography.labelLarge,
                        color = Color.White,
                        fontWeight = FontWeight.SemiBold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = item.name,
            color = theme.colorScheme.onSurfaceVariant,
            style = theme.typography.bodySmall,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            modifier = Modifier.padding(horizontal = 2.dp)
        )
    }
}

/**
 * Wide glass play button whose text is the resume label plus resumeTime when one is given, and the
 * start label otherwise.
 */
@Composable
private fun PrimaryPlayButton(
    enabled: Boolean,
    progress: Float = 0f,
    resumeTime: String? = null,
    modifier: Modifier = Modifier.fillMaxWidth(),
    onClick: NoArgAction
) {
    // The resume time is appended after a space to the localized resume text; a null resumeTime
    // selects the start text instead.
    val resumeLabel = if (resumeTime != null) "${stringResource(R.string.resume_watching)} $resumeTime" else null
    val label = resumeLabel ?: stringResource(R.string.start)
    val shape = RoundedCornerShape(18.dp)
    val background = Brush.verticalGradient(
        colors = listOf(
            Color.White.copy(alpha = 0.26f),
            Color.White.copy(alpha = 0.10f),
            Color.White.copy(alpha = 0.05f)
        )
    )
    // The container colours are transparent in both states, so the gradient from the modifier
    // chain is what shows; the alpha layer dims the whole button to half when disabled.
    Button(
        onClick = { onClick.invoke() },
        modifier = modifier
            .height(56.dp)
            .graphicsLayer { alpha = if (enabled) 1f else 0.5f }
            .shadow(
                elevation = 10.dp,
                shape = shape,
                clip = false,
                ambientColor = Color.Black.copy(alpha = 0.45f),
                spotColor = Color.Black.copy(alpha = 0.45f)
            )
            .clip(shape)
            .background(brush = background)
            .then(glassBorder(shape)),
        enabled = enabled,
        shape = shape,
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
            contentColor = Color.White,
            disabledContainerColor = Color.Transparent,
            disabledContentColor = Color.White.copy(alpha = 0.6f)
        ),
        elevation = ButtonDefaults.buttonElevation(defaultElevation = 0.dp, pressedElevation = 0.dp)
    ) {
        Box(
            modifier = Modifier
                .size(28.dp)
                .background(Color.White.copy(alpha = 0.9f), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Filled.PlayArrow,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = Color.Black
            )
        }
        Spacer(modifier = Modifier.width(10.dp))
        Text(
            text = label,
            color = Color.White,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold
        )
    }
}

/**
 * Poster tile for a similar title, with the title on up to two lines over a bottom gradient;
 * heightIn sets only a 210 dp minimum height, not a fixed one.
 */
@Composable
internal fun SimilarCard(
    title: String,
    posterUrl: String?,
    onClick: NoArgAction
) {
    val theme = MaterialTheme
    Surface(
        modifier = Modifier
            .clickable { onClick.invoke() }
            .width(150.dp)
            .heightIn(min = 210.dp),
        shape = theme.shapes.large,
        color = theme.colorScheme.surface,
        tonalElevation = 2.dp
    ) {
        Box(
            modifier = Modifier.fillMaxSize()
        ) {
            AsyncImage(
                model = posterUrl,
                contentDescription = title,
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black),
                contentScale = ContentScale.Crop
            )
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            0.5f to Color.Transparent,
                            1f to Color.Black.copy(alpha = 0.80f)
                        )
                    )
            )
            Text(
                text = title,
                color = Color.White,
                style = theme.typography.labelLarge,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(10.dp)
            )
        }
    }
}

/**
 * Glass button the same 64 by 56 dp size as the download and season buttons; it reads the context
 * during composition and passes it with the key to openTrailer on click.
 */
@Composable
private fun TrailerButton(youtubeKey: String) {
    val context = androidx.compose.ui.platform.LocalContext.current
    val buttonShape = RoundedCornerShape(18.dp)
    Button(
        onClick = {
            openTrailer(context, youtubeKey)
        },
        modifier = Modifier
            .width(64.dp)
            .height(56.dp)
            .then(glassBorder(buttonShape)),
        shape = buttonShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = glassFill,
            contentColor = Color.White
        ),
        elevation = ButtonDefaults.buttonElevation(defaultElevation = 0.dp, pressedElevation = 0.dp)
    ) {
        TrailerIcon()
    }
}

// Tries the YouTube app first and falls back to the web page.
private fun openTrailer(context: android.content.Context, key: String) {
    // Both URIs embed the key as given: the first targets the app through the vnd.youtube scheme,
    // and the second is the public watch page used by the fallback.
    val appUri = Uri.parse("vnd.youtube:$key")
    val webUri = Uri.parse("https://www.youtube.com/watch?v=$key")
    val appIntent = Intent(Intent.ACTION_VIEW, appUri)
    val webIntent = Intent(Intent.ACTION_VIEW, webUri)
    try {
        context.startActivity(appIntent)
    } catch (_: ActivityNotFoundException) {
        context.startActivity(webIntent)
    }
}

/**
 * Opens or closes the season dropdown by writing the state remembered in SeriesPrimaryActionRow,
 * which DropdownMenu reads as its expanded flag.
 */
private fun showSeasonMenu(menuState: MutableState<Boolean>) {
    menuState.value = true
}

private fun hideSeasonMenu(menuState: MutableState<Boolean>) {
    menuState.value = false
}

/**
 * Action area for a series: a play or resume button, an optional trailer button and a season
 * picker, followed by a "Season N" heading. It emits a Row, a Spacer and a second Row with no
 * container of its own, so the caller wraps it in a Column to stack them.
 */
@Composable
private fun SeriesPrimaryActionRow(
    playEnabled: Boolean,
    selectedSeason: Int,
    seasonNumbers: List<Int>,
    resumeTime: String? = null,
    youtubeKey: String? = null,
    onSeasonSelected: (Int) -> Unit,
    onReprendre: NoArgAction
) {
    // Dropdown visibility is local to this composable and survives recomposition, so the menu
    // stays open while the parent recomposes.
    val menuExpanded = remember { mutableStateOf(false) }
    val theme = MaterialTheme
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        PrimaryPlayButton(
            enabled = playEnabled,
            progress = 0f,
            resumeTime = resumeTime,
            modifier = Modifier.weight(1f),
            onClick = onReprendre
        )
        if (youtubeKey != null) {
            TrailerButton(youtubeKey)
        }
        Box {
            val buttonShape = RoundedCornerShape(18.dp)
            // With an empty season list the picker button is disabled, so the menu cannot be
            // opened.
            Button(
                onClick = { showSeasonMenu(menuExpanded) },
                modifier = Modifier
                    .height(56.dp)
                    .width(64.dp)
                    .then(glassBorder(buttonShape)),
                enabled = seasonNumbers.isNotEmpty(),
                shape = buttonShape,
                colors = ButtonDefaults.buttonColors(
                    containerColor = glassFill,
                    contentColor = Color.White
                ),
                elevation = ButtonDefaults.buttonElevation(defaultElevation = 0.dp, pressedElevation = 0.dp)
            ) {
                SeasonMenuIcon()
            }
            DropdownMenu(
                expanded = menuExpanded.value,
                onDismissRequest = { hideSeasonMenu(menuExpanded) }
            ) {
                // Each season number becomes one entry; choosing it closes the menu first and then
                // reports the number through onSeasonSelected.
                seasonNumbers.forEach { season ->
                    DropdownMenuItem(
                        text = { SeasonMenuItemText(season = season) },
                        onClick = {
                            hideSeasonMenu(menuExpanded)
                            onSeasonSelected(season)
                        }
                    )
                }
            }
        }
    }
    Spacer(modifier = Modifier.height(12.dp))
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The heading follows the selectedSeason passed by the caller, so it changes only when the
        // caller passes the new value, not when the menu is tapped.
        Text(
            text = stringResource(R.string.season_n, selectedSeason),
            color = theme.colorScheme.onBackground,
            style = theme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold
        )
    }
}

/**
 * Shared 0.6 dp border modifier for the glass buttons. It has the same name as the colour property
 * below, and the Shape argument tells the two apart.
 */
private fun glassBorder(shape: Shape): Modifier {
    return Modifier.border(BorderStroke(0.6.dp, glassBorder), shape)
}

/**
 * Both colours are getters, so each use reads the current PowGlass value instead of a copy taken
 * once.
 */
private val glassBorder: Color
    get() = PowGlass.border

private val glassFill: Color
    get() = PowGlass.fillRegular

/**
 * Derives a language code from the item name. A two- or three-letter code between pipes wins
 * first, so "Title | DE | 4K" gives "DE"; otherwise English markers are tested before French ones,
 * and null means none was found.
 */
private fun languageLabel(item: PlaylistItem): String? {
    // Upper-casing first lets every later test use capital patterns while still matching names in
    // any case, so "| fr |" yields "FR".
    val upper = item.name.uppercase()
    val tagMatch = Regex("""\|\s*([A-Z]{2,3})\s*\|""").find(upper)
    val tag = tagMatch?.groupValues?.getOrNull(1)
    if (tag != null) return tag
    when {
        // EN is tested before FR, so a name with both tokens, such as "MOVIE EN FR", gives "EN".
        // \bEN\b needs EN as a whole word: "TEEN" does not match and "EN-" does. Spaced tokens
        // like " VOSTEN " and " VF " need a space on each side, so they do not match at the very
        // start or end of the name.
        upper.contains(" VOSTEN ") || upper.contains("|EN|") || Regex("""\bEN\b""").containsMatchIn(upper) -> return "EN"
        upper.contains(" VOSTFR ") || upper.contains("|FR|") || upper.contains(" FRENCH ") || Regex("""\bFR\b""").containsMatchIn(upper) || upper.contains(" VF ") -> return "FR"
    }
    return null
}

/**
 * The tests are plain substrings, so order matters: "FHD" contains "HD" and is therefore tested
 * first, and a name with "4K" reports "4K" even if it also says FHD. Any other text holding HD,
 * such as "UHD", gives "HD".
 */
private fun qualityLabel(item: PlaylistItem): String? {
    val upper = item.name.uppercase()
    return when {
        upper.contains("4K") -> "4K"
        upper.contains("FHD") -> "FHD"
        upper.contains("HD") -> "HD"
        else -> null
    }
}

/**
 * Language then quality, joined by a space: "FR 4K", "EN" or "HD". With neither found it returns
 * "Source", which MetaRow filters out.
 */
private fun sourceLabel(item: PlaylistItem): String {
    val label = listOfNotNull(languageLabel(item), qualityLabel(item)).joinToString(" ")
    return if (label.isBlank()) "Source" else label
}

/**
 * Corps de la fiche : visuel de fond, titre (logo TMDB sinon nom), métadonnées, lecture ou reprise,
 * bande-annonce, téléchargement, favori et Trakt, synopsis, épisodes de la saison choisie,
 * distribution, titres similaires et autres sources (cette playlist puis les autres profils).
 */
@Composable
internal fun BoxWithConstraintsScope.renderDetailsContent(
    scrollState: ScrollState,
    accentColor: Color,
    item: PlaylistItem,
    viewModel: DetailsViewModel,
    displayBackdrop: String?,
    navController: NavController,
    traktConfigured: Boolean,
    openTraktSheet: (TraktSheetViewModel.Target) -> Unit,
    tmdbLogoUrl: String?,
    tmdbOverview: String?,
    isOffline: Boolean,
    downloads: State<List<MyDownload>>,
    playerViewModel: GlobalPlayerViewModel,
    episodes: List<EpisodeUi>,
    haptics: HapticFeedback,
    context: android.content.Context,
    notificationPermissionLauncher: androidx.activity.compose.ManagedActivityResultLauncher<String, Boolean>,
    tmdbSimilar: List<SimilarUi>,
    crossProfileAlternates: List<DetailsViewModel.CrossProfileAlternate>,
    resumeEpisodeId: Int?,
    selectedSeason: Int?,
    resumeTime: String?,
    seasons: List<Int>,
    tmdbTrailerKey: String?,
    currentDownload: MyDownload?,
    progress: Float,
    tmdbRating: Double?,
    tmdbGenres: List<String>,
    episodesWatchedSummary: Pair<Int, Int>,
    pendingEpisodeDownload: MutableState<EpisodeUi?>,
    tmdbError: String?,
    tmdbCast: List<PersonUi>,
    alternateSources: List<PlaylistItem>,
) {
    // Only SERIES gets the episode layout; every other stream type, movies included, gets the
    // single play, trailer and download row.
    val isSeries = item.streamType == StreamType.SERIES
    // Le visuel occupe un peu plus de la moitié de l'écran, 420 dp au plus (tablette, paysage).
    val headerHeight = (maxHeight * 0.55f).coerceAtMost(420.dp)
    // Téléchargement du film lui-même (les épisodes ont chacun le leur).
    val itemDownload = downloads.value.firstOrNull { OfflineDownloadIds.matchesMovie(it, item.localId, item.id) }
    // Shared by the resume button and the episode tiles. When buildEpisodeUrl returns null a tap
    // does nothing; otherwise the URL goes to playWithOfflineSupport with that episode's download
    // record, if any, and its id.
    val playEpisode: (EpisodeUi) -> Unit = { ep ->
        viewModel.buildEpisodeUrl(ep)?.let { url ->
            playWithOfflineSupport(viewModel, playerViewModel, item, url, findEpisodeDownload(downloads, item, ep), ep.id)
        }
    }

    // The backdrop and its gradient sit outside the scrolling column, so they stay fixed while the
    // content scrolls over them.
    AsyncImage(
        model = displayBackdrop,
        contentDescription = null,
        modifier = Modifier.fillMaxWidth().height(headerHeight),
        contentScale = ContentScale.Crop
    )
    // Darkens the top slightly, tints the middle with the accent colour and fades into the theme
    // background at the bottom, so the image meets the page without a hard edge.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(headerHeight)
            .background(
                Brush.verticalGradient(
                    0f to Color.Black.copy(alpha = 0.25f),
                    0.6f to accentColor.copy(alpha = 0.12f),
                    1f to MaterialTheme.colorScheme.background
                )
            )
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .padding(bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Starts the content at 55% of the header, overlapping its lower part: with a 330 dp
        // header the title begins 181.5 dp down and scrolls up over the image.
        Spacer(modifier = Modifier.height(headerHeight * 0.55f))
        Column(
            modifier = Modifier.padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // The TMDB logo replaces the text title only when its URL is non-blank; otherwise the
            // item name is shown as a heading.
            if (!tmdbLogoUrl.isNullOrBlank()) {
                AsyncImage(
                    model = tmdbLogoUrl,
                    contentDescription = item.name,
                    modifier = Modifier.height(72.dp).widthIn(max = 260.dp),
                    contentScale = ContentScale.Fit
                )
            } else {
                Text(
                    text = item.name,
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold
                )
            }
            // take(4) keeps the leading four characters of the release date as the year; a null
            // date gives null, and MetaRow then hides that chip.
            MetaRow(
                requestedBy = sourceLabel(item),
                tmdbRating = tmdbRating,
                movieYear = item.releaseDate?.take(4),
                tmdbGenres = tmdbGenres
            )

            if (isSeries) {
                // Reprise : l'épisode en cours, sinon le premier de la saison affichée.
                val resumeEpisode = episodes.firstOrNull { it.id == resumeEpisodeId } ?: episodes.firstOrNull()
                Column {
                    // playEnabled is false only when the episode list is empty. The season falls
                    // back to the first known season and then to 1, so with selectedSeason null
                    // and seasons [2, 3] the heading shows season 2.
                    SeriesPrimaryActionRow(
                        playEnabled = resumeEpisode != null,
                        selectedSeason = selectedSeason ?: seasons.firstOrNull() ?: 1,
                        seasonNumbers = seasons,
                        resumeTime = resumeTime,
                        youtubeKey = tmdbTrailerKey,
                        onSeasonSelected = { season -> viewModel.selectSeason(season) },
                        onReprendre = { resumeEpisode?.let(playEpisode) }
                    )
                }
            } else {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Plays item.streamUrl through playWithOfflineSupport together with the
                    // movie's own download record, which may be null.
                    PrimaryPlayButton(
                        // Hors ligne, seul un fichier téléchargé reste lisible.
                        enabled = !isOffline || itemDownload?.state == 8,
                        progress = progress,
                        resumeTime = resumeTime,
                        modifier = Modifier.weight(1f),
                        onClick = { playWithOfflineSupport(viewModel, playerViewModel, item, item.streamUrl, itemDownload) }
                    )
                    if (tmdbTrailerKey != null) {
                        TrailerButton(tmdbTrailerKey)
                    }
                    // canDownload is true only for MOVIE, so any other non-series stream type gets
                    // a disabled download button.
                    DownloadButton(
                        canDownload = item.streamType == StreamType.MOVIE,
                        currentDownload = itemDownload,
                        onClick = { handleDownloadClick(context, notificationPermissionLauncher, viewModel) }
                    )
                }
            }

            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Favourite toggle in a 44 dp glass circle; the icon inside comes from
                // FavoriteAnimationContent for the current item.
                Box(
                    modifier = Modifier
                        .size(44.dp)
                        .glassCircle()
                        .clickable { viewModel.toggleFavorite() },
                    contentAlignment = Alignment.Center
                ) {
                    FavoriteAnimationContent(item)
                }
                // Copied to a local val so the null check below smart-casts it and the click
                // lambda can pass it on as non-null.
                val tmdbId = item.tmdbId
                if (traktConfigured && tmdbId != null) {
                    Surface(
                        modifier = Modifier
                            .border(BorderStroke(0.5.dp, glassBorder), RoundedCornerShape(14.dp))
                            .clickable {
                                openTraktSheet(TraktSheetViewModel.Target(tmdbId, !isSeries, item.name, item.localId))
                            },
                        shape = RoundedCornerShape(14.dp),
                        color = glassFill
                    ) {
                        Text(
                            text = stringResource(R.string.trakt),
                            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                            color = Color.White,
                            style = MaterialTheme.typography.labelLarge
                        )
                    }
                }
                // Séries : épisodes vus sur le total, toutes saisons confondues.
                if (isSeries && episodesWatchedSummary.second > 0) {
                    // Shows watched over total, so 3 of 10 gives "3/10 " followed by the localized
                    // watched label; a total of 0 hides the chip.
                    MetaChip(text = "${episodesWatchedSummary.first}/${episodesWatchedSummary.second} " + stringResource(R.string.trakt_watched))
                }
            }

            // TMDB text wins over the playlist plot, and a blank string counts as missing in both,
            // so a blank TMDB overview falls through to the plot.
            val overview = tmdbOverview?.takeIf { it.isNotBlank() } ?: item.plot?.takeIf { it.isNotBlank() }
            if (overview != null) {
                Text(
                    text = stringResource(R.string.synopsis),
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    text = overview,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
            } else if (tmdbError != null) {
                // The TMDB error message appears only when there is no overview text at all; with
                // a plot available the error stays hidden.
                Text(
                    text = tmdbError,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }

        // Each section from here on appears only when its list is non-empty, and each uses a
        // LazyRow so only the visible tiles are composed.
        if (isSeries && episodes.isNotEmpty()) {
            DetailsSectionTitle(stringResource(R.string.episodes))
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // No key is given, so tiles are identified by their position in the list.
                items(
                    count = episodes.size,
                    key = null,
                    contentType = ItemsContentType(ItemsDefaultKeyNull, episodes)
                ) { index ->
                    val ep = episodes[index]
                    EpisodeCard(
                        episode = ep,
                        label = if (ep.id == resumeEpisodeId) stringResource(R.string.resume_watching) else null,
                        currentDownload = findEpisodeDownload(downloads, item, ep),
                        onClick = { playEpisode(ep) },
                        onLongClick = remember(haptics, viewModel, ep, context) { EpisodeWatchToggleAction(haptics, viewModel, ep, context) },
                        onDownloadClick = remember(ep, context, viewModel) {
                            EpisodeDownloadClickAction(ep, context, notificationPermissionLauncher, viewModel, pendingEpisodeDownload)
                        }
                    )
                }
            }
        }

        if (tmdbCast.isNotEmpty()) {
            DetailsSectionTitle(stringResource(R.string.cast))
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                items(count = tmdbCast.size, contentType = ItemsContentType(ItemsDefaultKeyNull, tmdbCast)) { index ->
                    val person = tmdbCast[index]
                    // role may be null or blank, and ActorChip then shows only the name.
                    ActorChip(person.name, person.role, person.profileUrl)
                }
            }
        }

        if (tmdbSimilar.isNotEmpty()) {
            DetailsSectionTitle(stringResource(R.string.similar))
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                items(
                    count = tmdbSimilar.size,
                    contentType = SimilarItemsContentTypeIndex(SimilarItemsDefaultKey.INSTANCE, tmdbSimilar)
                ) { index -> SimilarItemContent(tmdbSimilar, navController)(this, index) }
            }
        }

        if (alternateSources.isNotEmpty()) {
            DetailsSectionTitle(stringResource(R.string.other_sources))
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                items(
                    count = alternateSources.size,
                    contentType = OtherSourceItemsContentTypeIndex(OtherSourceItemsDefaultKey.INSTANCE, alternateSources)
                ) { index -> OtherSourceItemContent(alternateSources, item, viewModel)(this, index) }
            }
        }

        // Sources from other profiles come last, under a heading with a count badge in the accent
        // colour.
        if (crossProfileAlternates.isNotEmpty()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                DetailsSectionTitle(stringResource(R.string.available_sources))
                Surface(shape = RoundedCornerShape(10.dp), color = accentColor) {
                    // rememberUpdatedState hands the count text a State that always holds the
                    // latest list passed in.
                    CrossProfileCountText(rememberUpdatedState(crossProfileAlternates))
                }
            }
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                items(
                    count = crossProfileAlternates.size,
                    contentType = CrossProfileItemsContentTypeIndex(CrossProfileItemsDefaultKey.INSTANCE, crossProfileAlternates)
                ) { index -> CrossProfileItemContent(crossProfileAlternates, viewModel)(this, index) }
            }
        }
    }

    // Declared after the column so it draws above the scrolling content, and outside it so it
    // stays in the top corner; statusBarsPadding keeps it below the status bar. A tap pops the
    // back stack.
    IconButton(
        onClick = { navController.popBackStack() },
        modifier = Modifier
            .statusBarsPadding()
            .padding(8.dp)
            .glassCircle()
    ) {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.back),
            tint = Color.White
        )
    }
}

/**
 * Section heading with the same 16 dp side padding as the rows' content padding, so each title
 * lines up with the first tile below it.
 */
@Composable
private fun DetailsSectionTitle(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(horizontal = 16.dp),
        color = MaterialTheme.colorScheme.onBackground,
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.SemiBold
    )
}

/**
 * Vignette d'épisode : image de l'épisode, libellé « S1 • E2 », titre, marque de reprise,
 * progression ou coche « vu », et bouton de téléchargement.
 */
@Composable
private fun EpisodeCardContent(
    episode: com.jalranor.powtv_mobile.ui.viewmodel.EpisodeUi,
    label: String?,
    currentDownload: MyDownload?,
    onDownloadClick: NoArgAction,
    episodeLabel: String,
) {
    Box(modifier = Modifier.fillMaxSize()) {
        AsyncImage(
            model = episode.imageUrl,
            contentDescription = episode.title,
            modifier = Modifier.fillMaxSize().background(Color.Black),
            contentScale = ContentScale.Crop
        )
        // Transparent above 35% of the height, then darkening to 85% black at the bottom, under
        // the label, title and progress bar.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(0.35f to Color.Transparent, 1f to Color.Black.copy(alpha = 0.85f)))
        )
        if (label != null) {
            Surface(
                modifier = Modifier.align(Alignment.TopStart).padding(8.dp),
                shape = RoundedCornerShape(6.dp),
                color = Color(0xFFE50914)
            ) {
                Text(
                    text = label,
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                    color = Color.White,
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        // The icon button sits inside the card's combinedClickable surface and handles its own
        // taps, so a tap on it downloads instead of playing the episode.
        IconButton(
            onClick = { onDownloadClick.invoke() },
            enabled = currentDownload == null || currentDownload.state != 2,
            modifier = Modifier.align(Alignment.TopEnd).padding(4.dp).size(36.dp)
        ) {
            DownloadButtonContent(currentDownload = currentDownload)
        }
        Column(
            modifier = Modifier.align(Alignment.BottomStart).fillMaxWidth().padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = episodeLabel,
                    color = Color.White.copy(alpha = 0.8f),
                    style = MaterialTheme.typography.labelSmall
                )
                if (episode.watched) {
                    Spacer(modifier = Modifier.width(6.dp))
                    Icon(
                        imageVector = Icons.Filled.CheckCircle,
                        contentDescription = stringResource(R.string.episode_watched),
                        modifier = Modifier.size(14.dp),
                        tint = Color(0xFF4AE080)
                    )
                }
            }
            Text(
                text = episode.title,
                color = Color.White,
                style = MaterialTheme.typography.labelLarge,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // La barre n'apparaît que pour un épisode commencé et pas encore vu.
            if (!episode.watched && episode.progress > 0f) {
                LinearProgressIndicator(
                    progress = { episode.progress },
                    modifier = Modifier.fillMaxWidth().height(3.dp),
                    color = Color(0xFFE50914),
                    trackColor = Color.White.copy(alpha = 0.25f)
                )
            }
        }
    }
}

@Composable
private fun TrailerIcon() {
    Icon(imageVector = Icons.Filled.Movie, contentDescription = stringResource(R.string.trailer), tint = Color.White)
}

@Composable
private fun SeasonMenuIcon() {
    Icon(imageVector = Icons.AutoMirrored.Filled.List, contentDescription = stringResource(R.string.seasons), tint = Color.White)
}

/**
 * Menu entry text, in the same localized season format as the heading under the action row.
 */
@Composable
private fun SeasonMenuItemText(season: Int) {
    Text(text = stringResource(R.string.season_n, season))
}

/**
 * Couleur dominante (moyenne) d'une petite version du visuel, pour teinter la fiche ; null sans
 * visuel ou si l'image ne se charge pas.
 */
internal suspend fun extractBackdropColor(context: android.content.Context, url: String?): Color? {
    // A null or blank URL returns null without touching the image loader.
    if (url.isNullOrBlank()) return null
    // The 24-pixel size makes Coil decode a small bitmap, so the loops below cover few pixels;
    // hardware bitmaps are turned off because their pixels cannot be read with getPixel.
    val request = ImageRequest.Builder(context)
        .data(url)
        .size(24)
        .allowHardware(false)
        .build()
    // execute suspends until the load ends, so this must run in a coroutine; a failed load fails
    // the cast and returns null, as does a drawable that is not a BitmapDrawable on the next line.
    val result = context.imageLoader.execute(request) as? SuccessResult ?: return null
    val bitmap = (result.drawable as? BitmapDrawable)?.bitmap ?: return null
    // Totals are kept in Long while each channel adds at most 255 per pixel.
    var r = 0L
    var g = 0L
    var b = 0L
    var n = 0L
    for (x in 0 until bitmap.width) {
        for (y in 0 until bitmap.height) {
            val p = bitmap.getPixel(x, y)
            r += android.graphics.Color.red(p)
            g += android.graphics.Color.green(p)
            b += android.graphics.Color.blue(p)
            n++
        }
    }
    // Guards a zero-width or zero-height bitmap, where the division below would be by zero.
    if (n == 0L) return null
    // Integer division truncates: two pixels with red 200 and 101 give 301 / 2 = 150. Alpha is
    // never read, and the three-int Color constructor gives a fully opaque result.
    return Color((r / n).toInt(), (g / n).toInt(), (b / n).toInt())
}
