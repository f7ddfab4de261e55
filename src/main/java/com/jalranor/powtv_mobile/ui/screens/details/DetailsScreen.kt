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
import i3.d0_2

private typealias NoArgAction = () -> Unit

@Composable
private fun ActorChip(name: String, subtitle: String?, profileUrl: String) {
    Column(
        modifier = Modifier.width(110.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Surface(
            modifier = Modifier.size(76.dp),
            shape = CircleShape,
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 2.dp
        ) {
            d0_2.b(profileUrl, name, Modifier.fillMaxSize(), null, ContentScale.Crop)
        }
        Text(
            text = name,
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.labelMedium,
            textAlign = androidx.compose.ui.text.style.TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // A null or blank subtitle emits no second line, so chips in a row can differ in height.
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

@Composable
private fun CrossProfileSourceCard(item: PlaylistItem, profileName: String?, onClick: NoArgAction) {
    val theme = MaterialTheme
    // Falls back to the logo when there is no backdrop. The image box is painted black behind it
    // for when both are missing or still loading.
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
                d0_2.b(
                    imageUrl,
                    item.name,
                    Modifier
                        .fillMaxSize()
                        .background(Color.Black),
                    null,
                    ContentScale.Crop
                )
                Surface(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(8.dp)
                        .border(BorderStroke(0.6.dp, glassBorder), RoundedCornerShape(10.dp)),
                    shape = RoundedCornerShape(10.dp),
                    color = glassFill
                ) {
                    ProfileNameBadge(profileName)
                }
                if (quality != null) {
                    Surface(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(8.dp),
                        shape = RoundedCornerShape(6.dp),
                        color = Color(0xFFE50914),
                    ) {
                        QualityBadge(quality)
                    }
                }
                // Drawn after the top badges, but the gradient stays transparent over the top
                // half, so they remain visible. The language badge is drawn after the gradient so
                // it sits above the darkening.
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
                if (language != null) {
                    Surface(
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .padding(10.dp)
                            .border(BorderStroke(0.5.dp, glassBorder), RoundedCornerShape(6.dp)),
                        shape = RoundedCornerShape(6.dp),
                        color = glassFill
                    ) {
                        LanguageBadge(language)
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

@Composable
fun DetailsScreen(
    navController: d2.o_2,
    viewModel: DetailsViewModel = hiltViewModel(),
    playerViewModel: GlobalPlayerViewModel,
) {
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
    // Read once per composition lifetime. A change to the Trakt configuration while this screen
    // stays composed is not picked up.
    val isTraktConfigured = remember { traktSheetViewModel.isConfigured() }
    val traktSheetState = LocalTraktSheet.current
    val feedback = androidx.compose.ui.platform.LocalHapticFeedback.current
    val currentDownload by viewModel.currentDownload.collectAsState()
    val downloadStatus by viewModel.downloadStatus.collectAsState()
    val isOffline by viewModel.isOffline.collectAsState()
    val pendingDownloadEpisode = remember { mutableStateOf<com.jalranor.powtv_mobile.ui.viewmodel.EpisodeUi?>(null) }
    // The download runs whether or not the notification permission was granted.
    val notificationPermissionLauncher = androidx.activity.compose.rememberLauncherForActivityResult(
        contract = androidx.activity.result.contract.ActivityResultContracts.RequestPermission(),
        onResult = { granted ->
            if (granted || Build.VERSION.SDK_INT < 33) {
                // A pending episode means the request came from an episode card; otherwise the
                // whole item is downloaded. Both branches do the same thing, so a denied
                // permission only loses notifications.
                pendingDownloadEpisode.value?.let { viewModel.download(it) } ?: viewModel.download()
            } else {
                pendingDownloadEpisode.value?.let { viewModel.download(it) } ?: viewModel.download()
            }
            pendingDownloadEpisode.value = null
        },
    )
    // Keyed on downloadStatus. True shows the started toast, false shows the no-space toast, and
    // null does nothing.
    LaunchedEffect(downloadStatus) {
        downloadStatus?.let { started ->
            if (started) {
                Toast.makeText(context, context.getString(R.string.download_started), Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, context.getString(R.string.download_no_space), Toast.LENGTH_LONG).show()
            }
            // Resetting to null is what lets the next result show a toast. If two downloads in a
            // row reported the same value, the key would not change and the effect would not run
            // again.
            viewModel.resetDownloadStatus()
        }
    }

    Scaffold { padding ->
        DetailsContent(
            padding = padding,
            context = context,
            model = viewModel,
            item = item,
            tmdbBackdropUrl = tmdbBackdropUrl,
            tmdbPosterUrl = tmdbPosterUrl,
            navController = navController,
            isTraktConfigured = isTraktConfigured,
            traktSheetState = traktSheetState,
            tmdbLogoUrl = tmdbLogoUrl,
            tmdbOverview = tmdbOverview,
            isOffline = isOffline,
            playerViewModel = playerViewModel,
            episodes = episodes,
            feedback = feedback,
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
            pendingDownloadEpisode = pendingDownloadEpisode,
            tmdbError = tmdbError,
            tmdbCast = tmdbCast,
            alternateSources = alternateSources,
        )
    }
}

/**
 * From API 33, POST_NOTIFICATIONS is a runtime permission; earlier versions never ask. When the
 * permission is missing, the download starts from the launcher callback instead of here.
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
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            // This return keeps the item from being downloaded twice, once here and once in the
            // permission callback. The whole-item path leaves pendingDownloadEpisode null, so the
            // callback downloads the item.
            return
        }
    }
    model.download()
}

private fun handleEpisodeDownloadClick(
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
            // Stored before launching, because the permission result arrives in a callback that
            // would otherwise not know which episode was tapped. The callback clears it again.
            pendingDownloadEpisode.value = episode
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            return
        }
    }
    model.download(episode)
}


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
        com.jalranor.powtv_mobile.ui.screens.details.content.DownloadButtonContent(currentDownload = currentDownload)
    }
}

@Composable
private fun EpisodeCard(
    episode: com.jalranor.powtv_mobile.ui.viewmodel.EpisodeUi,
    label: String?,
    currentDownload: com.jalranor.powtv_mobile.data.download.MyDownload?,
    onClick: NoArgAction,
    onLongClick: NoArgAction,
    onDownloadClick: NoArgAction,
) {
    // Gives "S2 • E5", or just "S2" when the episode has no number.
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
        com.jalranor.powtv_mobile.ui.screens.details.content.EpisodeCardContent(
            episode = episode,
            label = label,
            currentDownload = currentDownload,
            onDownloadClick = onDownloadClick,
            episodeLabel = episodeLabel,
        )
    }
}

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

@Composable
private fun MetaRow(
    requestedBy: String?,
    tmdbRating: Double?,
    movieYear: String?,
    tmdbGenres: List<String>,
) {
    // A blank requestedBy, or the exact text "Source", shows no chip. "Source" is the same
    // fallback text that sourceLabel produces.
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
        // A rating of zero or below is treated as missing. Locale.US keeps a dot as the decimal
        // separator on every device, so 7.46 shows as "7.5".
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
        // At most three genres are shown. The row scrolls horizontally, so extra chips never wrap
        // onto a second line.
        tmdbGenres.take(3).forEach { genre ->
            MetaChip(text = genre)
        }
    }
}

@Composable
private fun OtherSourceCard(item: PlaylistItem, isActive: Boolean, onClick: NoArgAction) {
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
                d0_2.b(
                    imageUrl,
                    item.name,
                    Modifier
                        .fillMaxSize()
                        .background(Color.Black),
                    null,
                    ContentScale.Crop
                )
                // Darkens only the lower half, so the white source label drawn next stays readable
                // over bright images.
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

@Composable
private fun PrimaryPlayButton(
    enabled: Boolean,
    progress: Float = 0f,
    resumeTime: String? = null,
    modifier: Modifier = Modifier.fillMaxWidth(),
    onClick: NoArgAction
) {
    // The resume label is the resume string followed by resumeTime. With a null resumeTime the
    // button shows the start string.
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

@Composable
private fun SimilarCard(
    title: String,
    posterUrl: String,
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
            d0_2.b(
                posterUrl,
                title,
                Modifier
                    .fillMaxSize()
                    .background(Color.Black),
                null,
                ContentScale.Crop
            )
            // Same lower-half darkening, so the white two-line title stays readable.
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
        com.jalranor.powtv_mobile.ui.screens.details.content.TrailerIcon()
    }
}

// Tries the YouTube app first and falls back to the web page.
private fun openTrailer(context: android.content.Context, key: String) {
    // For a key "abc", the app URI is "vnd.youtube:abc" and the web URI is the watch page with
    // v=abc.
    val appUri = Uri.parse("vnd.youtube:$key")
    val webUri = Uri.parse("https://www.youtube.com/watch?v=$key")
    val appIntent = Intent(Intent.ACTION_VIEW, appUri)
    val webIntent = Intent(Intent.ACTION_VIEW, webUri)
    try {
        // startActivity throws ActivityNotFoundException when no installed app handles the
        // vnd.youtube scheme. That exception is what triggers the web fallback.
        context.startActivity(appIntent)
    } catch (_: ActivityNotFoundException) {
        context.startActivity(webIntent)
    }
}

private fun showSeasonMenu(menuState: MutableState<Boolean>) {
    menuState.value = true
}

private fun hideSeasonMenu(menuState: MutableState<Boolean>) {
    menuState.value = false
}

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
    val menuExpanded = remember { mutableStateOf(false) }
    val theme = MaterialTheme
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        // weight(1f) gives the play button whatever width remains after the fixed 64 dp trailer
        // and season buttons.
        PrimaryPlayButton(
            enabled = playEnabled,
            progress = 0f,
            resumeTime = resumeTime,
            modifier = Modifier.weight(1f),
            onClick = onReprendre
        )
        // The trailer button appears only when a key exists.
        if (youtubeKey != null) {
            TrailerButton(youtubeKey)
        }
        Box {
            val buttonShape = RoundedCornerShape(18.dp)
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
                com.jalranor.powtv_mobile.ui.screens.details.content.SeasonMenuIcon()
            }
            DropdownMenu(
                expanded = menuExpanded.value,
                onDismissRequest = { hideSeasonMenu(menuExpanded) }
            ) {
                seasonNumbers.forEach { season ->
                    DropdownMenuItem(
                        text = { com.jalranor.powtv_mobile.ui.screens.details.content.SeasonMenuItemText(season = season) },
                        onClick = {
                            hideSeasonMenu(menuExpanded)
                            onSeasonSelected(season)
                        }
                    )
                }
            }
        }
    }
    // These are emitted as siblings of the row above, so the caller must place this composable
    // inside a vertical layout for them to stack.
    Spacer(modifier = Modifier.height(12.dp))
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(R.string.season_n, selectedSeason),
            color = theme.colorScheme.onBackground,
            style = theme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold
        )
    }
}

/**
 * This function shares its name with the colour property below; Kotlin picks one or the other by
 * call form, glassBorder(shape) versus glassBorder.
 */
private fun glassBorder(shape: Shape): Modifier {
    return Modifier.border(BorderStroke(0.6.dp, glassBorder), shape)
}

/**
 * Getters rather than stored values, so every read returns the current PowGlass values.
 */
private val glassBorder: Color
    get() = PowGlass.border

private val glassFill: Color
    get() = PowGlass.fillRegular

private fun languageLabel(item: PlaylistItem): String? {
    val upper = item.name.uppercase()
    // The tag must sit between two pipes and be 2 or 3 letters, and it wins over every keyword
    // below. Matching runs on the uppercased name, so "Show | fr | S01" yields "FR" and "Film
    // |ITA| 1080p" yields "ITA".
    val tagMatch = Regex("""\|\s*([A-Z]{2,3})\s*\|""").find(upper)
    val tag = tagMatch?.groupValues?.getOrNull(1)
    if (tag != null) return tag
    // EN is tested before FR, so a name carrying hints for both languages is labelled "EN". "
    // VOSTEN ", " VOSTFR ", " FRENCH " and " VF " only match with a space on each side, so they
    // never match at the very start or end of the name.
    when {
        upper.contains(" VOSTEN ") || upper.contains("|EN|") || Regex("""\bEN\b""").containsMatchIn(upper) -> return "EN"
        upper.contains(" VOSTFR ") || upper.contains("|FR|") || upper.contains(" FRENCH ") || Regex("""\bFR\b""").containsMatchIn(upper) || upper.contains(" VF ") -> return "FR"
    }
    // Null hides the language badge on cross-profile cards and drops the language from
    // sourceLabel.
    return null
}

private fun qualityLabel(item: PlaylistItem): String? {
    val upper = item.name.uppercase()
    // The order matters because "FHD" contains "HD": checking "HD" first would turn every FHD name
    // into "HD". Only substrings are tested, so "Movie UHD" yields "HD".
    return when {
        upper.contains("4K") -> "4K"
        upper.contains("FHD") -> "FHD"
        upper.contains("HD") -> "HD"
        else -> null
    }
}

private fun sourceLabel(item: PlaylistItem): String {
    // Language comes first, then quality. "Film |FR| FHD" gives "FR FHD", a name with only "4K"
    // gives "4K", and a name with neither gives the literal "Source".
    val label = listOfNotNull(languageLabel(item), qualityLabel(item)).joinToString(" ")
    return if (label.isBlank()) "Source" else label
}
