/*
 * Renders the TV details page for a movie or series from the flows of DetailsViewModel. While the
 * item flow is null it shows only a spinner. After that it layers the backdrop, two gradients and
 * a header holding the logo or title, a meta line, the plot and the play button, then hands the
 * rest of the page to TvDetailsScreenColumnContent. For a series, the play button targets the
 * episode to resume if it is in the loaded episode list, and otherwise the first episode. Focus
 * returns to that button on each lifecycle resume once the item is loaded. The card composables
 * after it each draw one source, episode, cast member or similar title.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.details

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.tv.material3.Border
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import coil.compose.SubcomposeAsyncImage
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.ui.viewmodel.DetailsViewModel
import com.jalranor.powtv_mobile.util.TitleCleaner

// Couleurs de la fiche
internal val BgCard = Color(0xFF141414)
/**
 * These are ARGB values; BgGlass and SurfaceBorder have a partial alpha, so they tint what lies
 * beneath rather than covering it. They are internal to this package, so they do not clash with
 * the same names declared in the home package.
 */
internal val BgGlass = Color(0x1FFFFFFF)
internal val TextPrimary = Color(0xFFFFFFFF)
internal val TextSecondary = Color(0xFFB3B3B3)
internal val TextMuted = Color(0xFF6E6E7A)
internal val SurfaceBorder = Color(0x33FFFFFF)
internal val AccentRed = Color(0xFFE50914)

/**
 * Fiche TV d'un film ou d'une série : fond TMDB, logo ou titre, année / note / genres, résumé et
 * bouton Lecture (ou Reprendre), puis la liste des sources, saisons et épisodes, casting,
 * titres similaires, sources des autres profils et infos.
 *
 * @param onPlayerOpen lecture d'un film ou d'une chaîne : URL du flux et localId.
 * @param onUrlPlay lecture d'un épisode : URL, localId de la série, id de la série, id de l'épisode.
 * @param onDetailsOpen ouvre la fiche d'un titre similaire.
 */
@Composable
fun TvDetailsScreen(
    onPlayerOpen: (String, Int) -> Unit,
    onUrlPlay: (String, Int, String, Int) -> Unit,
    onDetailsOpen: (Int, StreamType) -> Unit,
    viewModel: DetailsViewModel = hiltViewModel(),
) {
    // Flows read through by are unwrapped here, so a new value recomposes this whole function.
    // Those kept as State objects are mostly passed on still wrapped, so the callee reads .value
    // itself, though episodes, resumeEpisodeId and tmdbBackdropUrl are also read here.
    val item by viewModel.item.collectAsState()
    val alternateSources by viewModel.alternateSources.collectAsState()
    val crossProfileAlternates = viewModel.crossProfileAlternates.collectAsState()
    val tmdbRating by viewModel.tmdbRating.collectAsState()
    val tmdbGenres by viewModel.tmdbGenres.collectAsState()
    val tmdbOverview by viewModel.tmdbOverview.collectAsState()
    val tmdbBackdropUrl = viewModel.tmdbBackdropUrl.collectAsState()
    val tmdbPosterUrl = viewModel.tmdbPosterUrl.collectAsState()
    val tmdbLogoUrl by viewModel.tmdbLogoUrl.collectAsState()
    val tmdbCast = viewModel.tmdbCast.collectAsState()
    val tmdbSimilar = viewModel.tmdbSimilar.collectAsState()
    val seasons = viewModel.seasons.collectAsState()
    val selectedSeason = viewModel.selectedSeason.collectAsState()
    val episodes = viewModel.episodes.collectAsState()
    val episodesWatchedSummary = viewModel.episodesWatchedSummary.collectAsState()
    val resumeEpisodeId = viewModel.resumeEpisodeId.collectAsState()
    val resumeTime by viewModel.resumeTime.collectAsState()

    val context = LocalContext.current
    val listState = rememberLazyListState()
    // Attached to the play button further down, which exists only once the item has loaded; that
    // is why the focus effect checks loaded.
    val playButtonFocus = remember { FocusRequester() }

    // À chaque retour sur la fiche (ON_RESUME, dont le premier affichage) le focus revient sur
    // le bouton Lecture.
    var resumeCount by remember { mutableIntStateOf(0) }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the owner, so a new owner gets a fresh observer. A lifecycle that is already
    // resumed replays ON_RESUME to an observer as it is added, which is how the first display
    // bumps resumeCount too.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) resumeCount++
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The effect has to end with a DisposableEffectResult; LifecycleObserverDisposable
        // receives the owner and the observer registered above.
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }
    val loaded = item != null
    // Restarts whenever either key changes. Example: the screen resumes while still loading, so
    // resumeCount is 1 and loaded is false, and nothing happens; when the item arrives, loaded
    // flips to true, the effect runs again and focus goes to the play button. Without the check,
    // the request would target a button that is not composed.
    LaunchedEffect(resumeCount, loaded) {
        if (loaded) requestPlayFocusAfterDelay(playButtonFocus)
    }

    val currentItem = item
    // Until the item exists nothing else is built, including the remembered values below.
    if (currentItem == null) {
        Box(Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = AccentRed)
        }
        return
    }

    val isSeries = currentItem.streamType == StreamType.SERIES
    // The current item comes first, so when an alternate shares its localId, distinctBy keeps the
    // current one. Example: current 7 with alternates 9, 7, 12 gives 7, 9, 12.
    val allSources = remember(currentItem, alternateSources) {
        (listOf(currentItem) + alternateSources).distinctBy { it.localId }
    }
    // Épisode lancé par le bouton : celui à reprendre s'il est dans la saison affichée, sinon le
    // premier de la saison.
    val targetEp = if (isSeries) {
        // Example: the shown season has episodes 10, 11 and 12. A resume id of 11 targets 11. A
        // resume id of 5 from another season targets 10. An empty list gives null, and the button
        // then does nothing.
        episodes.value.firstOrNull { it.id == resumeEpisodeId.value } ?: episodes.value.firstOrNull()
    } else {
        null
    }
    // For a series, the stored resumeTime belongs to the resume episode, so it is kept only when
    // the target is that episode. The first-episode fallback gets null, so it never carries a
    // position from another episode.
    val effectiveResumeTime = when {
        !isSeries -> resumeTime
        targetEp != null && targetEp.id == resumeEpisodeId.value -> resumeTime
        else -> null
    }
    val displayTitle = TitleCleaner.cleanDisplayTitle(currentItem.name)
    // The TMDB backdrop wins over the item's own. When both are null or blank, no image is drawn
    // and only black shows under the gradients.
    val backdrop = tmdbBackdropUrl.value ?: currentItem.backdropUrl

    // Children draw in order: the backdrop at the back, then the left-to-right darkening, then the
    // bottom fade, with the header and rows on top.
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        if (!backdrop.isNullOrBlank()) {
            AsyncImage(
                model = backdrop,
                contentDescription = null,
                modifier = Modifier.fillMaxWidth().fillMaxHeight(0.75f).align(Alignment.TopEnd),
                contentScale = ContentScale.Crop,
            )
        }
        // Solid black at the left edge, 40% black at 60% of the width and clear at the right, so
        // the header text on the left stays readable over the image.
        Box(
            Modifier.fillMaxSize().background(
                Brush.horizontalGradient(0f to Color.Black, 0.6f to Color.Black.copy(alpha = 0.4f), 1f to Color.Transparent)
            )
        )
        // Clear down to 35% of the height, then darkening to solid black by 75%, which blends the
        // backdrop into the rows below.
        Box(Modifier.fillMaxSize().background(Brush.verticalGradient(0.35f to Color.Transparent, 0.75f to Color.Black)))

        Column(Modifier.fillMaxSize()) {
            // Uses the same 64 dp start inset as SectionTitle, and the width is capped at 760 dp
            // so the header stays narrow on wide screens.
            Column(
                modifier = Modifier.padding(start = 64.dp, top = 48.dp, end = 64.dp).widthIn(max = 760.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                val logo = tmdbLogoUrl ?: currentItem.tmdbLogoUrl
                if (!logo.isNullOrBlank()) {
                    // Un logo qui ne se charge pas laisse la place au titre.
                    SubcomposeAsyncImage(
                        model = logo,
                        contentDescription = displayTitle,
                        modifier = Modifier.heightIn(max = 110.dp).widthIn(max = 420.dp),
                        contentScale = ContentScale.Fit,
                        alignment = Alignment.CenterStart,
                        error = { TitleErrorSlot { TitleText(displayTitle) } },
                    )
                } else {
                    TitleText(displayTitle)
                }
                // Keeps the first four characters only if all of them are digits. Examples:
                // "2019-05-01" gives 2019; "TBA" has length 3 and gives null; a null date becomes
                // an empty string and also gives null.
                val year = (currentItem.releaseDate ?: "").take(4).takeIf { it.length == 4 && it.all(Char::isDigit) }
                // Missing parts drop out of listOfNotNull, and the rest are joined with a spaced
                // dot. Example: 2019, rating 7.46 and genres Drama, Crime, War, Thriller give
                // "2019  ·  ★ 7.5  ·  Drama, Crime, War", with the decimal mark set by the default
                // locale. A rating of zero or below is dropped. An empty genre list joins to a
                // blank string, which ifBlank turns into null.
                val meta = listOfNotNull(
                    year,
                    (tmdbRating ?: currentItem.rating)?.takeIf { it > 0 }?.let { "★ %.1f".format(it) },
                    tmdbGenres.take(3).joinToString(", ").ifBlank { null },
                ).joinToString("  ·  ")
                if (meta.isNotBlank()) {
                    Text(meta, color = TextSecondary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                }
                // TMDB's overview comes first, then the item's plot; either is shown on at most
                // three lines.
                val overview = tmdbOverview ?: currentItem.plot
                if (!overview.isNullOrBlank()) {
                    Text(
                        overview,
                        color = TextPrimary.copy(alpha = 0.85f),
                        fontSize = 15.sp,
                        lineHeight = 21.sp,
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                Spacer(Modifier.height(4.dp))
                // For a series, the button plays targetEp; the click is ignored when there is no
                // target or buildEpisodeUrl returns null, and a null series id is passed as an
                // empty string. Any other stream type goes straight to onPlayerOpen with the
                // item's stream URL.
                Button(
                    onClick = {
                        if (isSeries) {
                            val ep = targetEp ?: return@Button
                            val url = viewModel.buildEpisodeUrl(ep) ?: return@Button
                            onUrlPlay(url, currentItem.localId, currentItem.id ?: "", ep.id)
                        } else {
                            onPlayerOpen(currentItem.streamUrl, currentItem.localId)
                        }
                    },
                    modifier = Modifier.focusRequester(playButtonFocus),
                    shape = ButtonDefaults.shape(RoundedCornerShape(50)),
                    colors = ButtonDefaults.colors(
                        containerColor = TextPrimary,
                        contentColor = Color.Black,
                        focusedContainerColor = AccentRed,
                        focusedContentColor = TextPrimary,
                    ),
                    contentPadding = PaddingValues(horizontal = 26.dp, vertical = 12.dp),
                ) {
                    // Receives the effective resume time worked out above, not the raw flow value.
                    PlayButtonContent(currentItem, targetEp, effectiveResumeTime)
                }
            }
            // onUrlPlay is passed as onPlayEpisode and onDetailsOpen as onItemClick, so episodes
            // chosen below play through the same callback as the button.
            TvDetailsScreenColumnContent(
                listState = listState,
                allSources = allSources,
                currentItem = currentItem,
                tmdbBackdropUrl = tmdbBackdropUrl,
                tmdbPosterUrl = tmdbPosterUrl,
                viewModel = viewModel,
                seasons = seasons,
                episodesWatchedSummary = episodesWatchedSummary,
                selectedSeason = selectedSeason,
                episodes = episodes,
                resumeEpisodeId = resumeEpisodeId,
                onPlayEpisode = onUrlPlay,
                context = context,
                tmdbCast = tmdbCast,
                tmdbSimilar = tmdbSimilar,
                onItemClick = onDetailsOpen,
                crossProfileAlternates = crossProfileAlternates,
            )
        }
    }
}

/** Titre d'une section de la fiche. */
@Composable
internal fun SectionTitle(text: String) {
    // The 64 dp inset matches the header column's start padding, so section titles line up with
    // the title above.
    Text(
        text = text,
        modifier = Modifier.padding(horizontal = 64.dp),
        color = TextPrimary,
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
    )
}

/** Une ligne « libellé : valeur » du bloc d'infos. */
@Composable
internal fun FooterMeta(label: String, value: String) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(label, color = TextMuted, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Text(value, color = TextPrimary, fontSize = 13.sp)
    }
}

/** Carte d'une source : image, libellé (langue · qualité), titre ; la source affichée est cochée. */
@Composable
internal fun SourceCard(
    label: String?,
    imageUrl: String?,
    isCurrent: Boolean,
    displayTitle: String,
    onClick: () -> Unit,
) {
    // When unfocused, only the current source has a border, 2 dp red. Focus swaps in a 3 dp white
    // border and a 5% zoom on every card.
    Card(
        onClick = onClick,
        modifier = Modifier.width(260.dp).aspectRatio(16f / 9f),
        shape = CardDefaults.shape(RoundedCornerShape(12.dp)),
        colors = CardDefaults.colors(containerColor = BgCard),
        scale = CardDefaults.scale(focusedScale = 1.05f),
        border = CardDefaults.border(
            border = if (isCurrent) Border(BorderStroke(2.dp, AccentRed)) else null,
            focusedBorder = Border(BorderStroke(3.dp, Color.White)),
        ),
    ) {
        Box(Modifier.fillMaxSize()) {
            if (!imageUrl.isNullOrBlank()) {
                AsyncImage(imageUrl, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            }
            // Darkens the lower 70% toward 90% black, so the label and title at the bottom stay
            // legible over any image.
            Box(Modifier.fillMaxSize().background(Brush.verticalGradient(0.3f to Color.Transparent, 1f to Color.Black.copy(alpha = 0.9f))))
            if (isCurrent) {
                Box(
                    Modifier.align(Alignment.TopEnd).padding(8.dp).size(24.dp).clip(CircleShape).background(AccentRed),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Default.Check, null, Modifier.size(15.dp), tint = Color.White)
                }
            }
            Column(Modifier.align(Alignment.BottomStart).padding(10.dp)) {
                if (!label.isNullOrBlank()) {
                    Text(label, color = AccentRed, fontSize = 12.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                }
                Text(displayTitle, color = TextPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

/**
 * Carte d'un épisode : vignette, « S2 · E5 », titre, barre de progression et coche « vu ».
 * OK lance l'épisode ; OK maintenu ([onToggleWatched]) le marque vu ou non vu.
 */
@Composable
internal fun EpisodeCard(
    episodeNum: Int,
    title: String,
    season: Int,
    imageUrl: String?,
    onClick: () -> Unit,
    watched: Boolean,
    progress: Float,
    onToggleWatched: () -> Unit,
) {
    // A long press of OK goes to onToggleWatched and a short press to onClick.
    Card(
        onClick = onClick,
        onLongClick = onToggleWatched,
        modifier = Modifier.width(280.dp),
        shape = CardDefaults.shape(RoundedCornerShape(12.dp)),
        colors = CardDefaults.colors(containerColor = BgCard),
        scale = CardDefaults.scale(focusedScale = 1.05f),
        border = CardDefaults.border(focusedBorder = Border(BorderStroke(3.dp, Color.White))),
    ) {
        // The 16:9 thumbnail area holds the image, the watched badge and the progress bar; the
        // text sits below it inside the card.
        Box(Modifier.fillMaxWidth().aspectRatio(16f / 9f)) {
            if (!imageUrl.isNullOrBlank()) {
                AsyncImage(imageUrl, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            }
            if (watched) {
                Box(
                    Modifier.align(Alignment.TopEnd).padding(8.dp).size(24.dp).clip(CircleShape).background(Color(0xFF4AE080)),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Default.Check, null, Modifier.size(15.dp), tint = Color.Black)
                }
            }
            // The bar is hidden for watched episodes and for zero progress. The value is clamped,
            // so 0.4 fills 40% of the 4 dp track and anything above 1 fills all of it.
            if (progress > 0f && !watched) {
                Box(Modifier.align(Alignment.BottomStart).fillMaxWidth().height(4.dp).background(Color.White.copy(alpha = 0.22f))) {
                    Box(Modifier.fillMaxWidth(progress.coerceIn(0f, 1f)).fillMaxHeight().background(AccentRed))
                }
            }
        }
        Column(Modifier.padding(horizontal = 12.dp, vertical = 10.dp)) {
            Text("S$season · E$episodeNum", color = TextSecondary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            Text(title, color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

/** Carte d'un membre du casting : photo ronde, nom et rôle ; focalisable pour parcourir la rangée. */
@Composable
internal fun CastCard(name: String, role: String?, imageUrl: String?) {
    // This column is not a TV Card, so it draws its own focus ring. onFocusChanged sits before
    // focusable in the chain so that it sees that modifier's focus state.
    var focused by remember { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .width(120.dp)
            .onFocusChanged { focused = it.isFocused }
            .focusable(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Box(
            Modifier
                .size(96.dp)
                .clip(CircleShape)
                .background(BgGlass)
                .border(if (focused) 3.dp else 1.dp, if (focused) Color.White else SurfaceBorder, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            if (!imageUrl.isNullOrBlank()) {
                AsyncImage(imageUrl, name, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            } else {
                // With no photo, the first character of the name stands in; an empty name shows
                // nothing.
                Text(name.take(1), color = TextSecondary, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            }
        }
        Text(name, color = TextPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        if (!role.isNullOrBlank()) {
            Text(role, color = TextMuted, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

/** Carte d'un titre similaire : image 16:9 et titre. */
@Composable
internal fun SimilarCard(title: String, imageUrl: String?, onClick: () -> Unit) {
    Card(
        onClick = onClick,
        modifier = Modifier.width(240.dp).aspectRatio(16f / 9f),
        shape = CardDefaults.shape(RoundedCornerShape(12.dp)),
        colors = CardDefaults.colors(containerColor = BgCard),
        scale = CardDefaults.scale(focusedScale = 1.05f),
        border = CardDefaults.border(focusedBorder = Border(BorderStroke(3.dp, Color.White))),
    ) {
        Box(Modifier.fillMaxSize()) {
            if (!imageUrl.isNullOrBlank()) {
                AsyncImage(imageUrl, title, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            }
            Box(Modifier.fillMaxSize().background(Brush.verticalGradient(0.4f to Color.Transparent, 1f to Color.Black.copy(alpha = 0.9f))))
            Text(
                title,
                modifier = Modifier.align(Alignment.BottomStart).padding(10.dp),
                color = TextPrimary,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
