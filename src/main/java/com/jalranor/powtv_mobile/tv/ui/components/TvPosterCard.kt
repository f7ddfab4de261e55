/*
 * Renders one focusable poster tile for TV. A card shaped by the given ratio holds the image, or
 * the title as text when there is none. An optional top-left label, a top-right watched check and
 * a bottom progress strip are stacked over it. The check reads LocalTvTraktWatched, so a screen
 * provides the watched set once and every card beneath it reads it without extra parameters. A
 * failed image load is remembered per URL, so the card keeps its text fallback until the URL
 * changes.
 */
package com.jalranor.powtv_mobile.tv.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.aspectRatio
import androidx.tv.material3.Border
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import coil.request.ImageRequest

/**
 * TMDB ids the active Trakt account has watched. The main screen provides the set; a poster whose
 * tmdbId is in it shows a check.
 */
val LocalTvTraktWatched = compositionLocalOf<Set<Int>> { emptySet() }

/**
 * Poster card of the TV rows and grids: the image (or the title when there is none or it fails to
 * load), the media label (language · quality), a Trakt "watched" check and the progress bar.
 *
 * @param aspectRatio width / height of the card, 2:3 by default.
 * @param maxDecodeSize width to height bound for decoding the image, e.g. 640 to 360 for logos.
 * @param progress 0..1; no bar when null or 0.
 */
@Composable
fun TvPosterCard(
    title: String,
    imageUrl: String?,
    modifier: Modifier = Modifier,
    aspectRatio: Float = 2f / 3f,
    imageContentScale: ContentScale = ContentScale.Crop,
    maxDecodeSize: Pair<Int, Int>? = null,
    progress: Float? = null,
    tmdbId: Int? = null,
    etiquette: String? = null,
    onClick: () -> Unit,
) {
    // Short-circuits on a null id, so cards without a TMDB id never show the check, whatever the
    // set holds.
    val watched = tmdbId != null && tmdbId in LocalTvTraktWatched.current
    // aspectRatio comes after the caller's modifier, so a width set by the caller fixes the
    // height: 120 dp wide at 2:3 gives 180 dp tall. Focus scales the card by 6% and adds a 3 dp
    // white border with the card's corner radius.
    Card(
        onClick = onClick,
        modifier = modifier.aspectRatio(aspectRatio),
        shape = CardDefaults.shape(RoundedCornerShape(10.dp)),
        colors = CardDefaults.colors(containerColor = Color(0xFF1A1A1A)),
        scale = CardDefaults.scale(focusedScale = 1.06f),
        border = CardDefaults.border(
            focusedBorder = Border(BorderStroke(3.dp, Color.White), RoundedCornerShape(10.dp)),
        ),
    ) {
        Box(Modifier.fillMaxSize()) {
            // Keyed on imageUrl: a failure sticks for this URL, and a new URL resets the flag and
            // tries again.
            var loadFailed by remember(imageUrl) { mutableStateOf(false) }
            // A null or blank URL never starts a request and goes straight to the text fallback.
            if (!imageUrl.isNullOrBlank() && !loadFailed) {
                // maxDecodeSize, when given, caps the decoded bitmap through size(w, h); without
                // it Coil picks the size itself.
                val request = ImageRequest.Builder(LocalContext.current)
                    .data(imageUrl)
                    .apply { maxDecodeSize?.let { (w, h) -> size(w, h) } }
                    .build()
                // onError flips the flag, which recomposes this branch into the title box below.
                AsyncImage(
                    model = request,
                    contentDescription = title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = imageContentScale,
                    onError = { loadFailed = true },
                )
            } else {
                // Slightly lighter grey than the card colour; long titles stop at four lines with
                // an ellipsis.
                Box(Modifier.fillMaxSize().background(Color(0xFF1E1E1E)), contentAlignment = Alignment.Center) {
                    Text(
                        text = title,
                        modifier = Modifier.padding(10.dp),
                        color = Color.White.copy(alpha = 0.92f),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        maxLines = 4,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }

            // Drawn after the image, so it sits on top. clip comes before background so the dark
            // chip has rounded corners; the first padding moves it 6 dp in from the corner, and
            // the second pads the text inside the chip.
            if (!etiquette.isNullOrBlank()) {
                Text(
                    text = etiquette,
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(6.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(Color.Black.copy(alpha = 0.72f))
                        .padding(horizontal = 5.dp, vertical = 2.dp),
                    color = Color.White,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                )
            }

            // A 22 dp red disc in the top-right corner holding a 14 dp white check; its null
            // content description marks the icon as decorative.
            if (watched) {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(6.dp)
                        .size(22.dp)
                        .clip(CircleShape)
                        .background(Color(0xFFE50914)),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Default.Check, contentDescription = null, modifier = Modifier.size(14.dp), tint = Color.White)
                }
            }

            // Zero or negative progress draws nothing; values above 1 are clamped below.
            if (progress != null && progress > 0f) {
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .height(4.dp)
                        .background(Color.White.copy(alpha = 0.22f)),
                ) {
                    // fillMaxWidth takes a fraction of the 4 dp track's width: 0.25 fills a
                    // quarter, and 1.7 is clamped to the full width.
                    Box(
                        Modifier
                            .fillMaxWidth(progress.coerceIn(0f, 1f))
                            .fillMaxHeight()
                            .background(Color(0xFFE50914)),
                    )
                }
            }
        }
    }
}
