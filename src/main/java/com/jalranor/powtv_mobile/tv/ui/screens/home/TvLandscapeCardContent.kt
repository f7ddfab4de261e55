/*
 * Draws one landscape card as layers stacked inside a Box, each painted over the one before: the
 * image or its title fallback, a darkening gradient, the title block, and the progress bar. The
 * constructor values are read during composition. The only state is a per-URL flag that records a
 * failed image load and swaps the image for the centered title. The progress value decides two
 * things together: whether the bar is drawn and how much bottom padding the text block gets, so
 * the text always clears the bar. Content is an extension on ColumnScope, so callers must invoke
 * it from inside a Column's content lambda.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import coil.request.ImageRequest

/**
 * Content of a landscape home card: thumbnail (or a title fallback), bottom gradient,
 * title/subtitle lines and an optional progress bar.
 *
 * @param imageUrl Landscape thumbnail URL.
 * @param title Primary line; also used as the image content description.
 * @param progress Optional progress, clamped to 0..1 for the bottom bar.
 * @param subtitle Optional secondary line.
 */
class TvLandscapeCardContent(
    private val imageUrl: String?,
    private val title: String,
    private val progress: Float?,
    private val subtitle: String?,
) {

    @Composable
    fun ColumnScope.Content() {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            // Keyed on imageUrl so a new URL resets the failure flag and gets a fresh load
            // attempt; without the key, a card reused for another item would keep showing the
            // fallback.
            var loadFailed by remember(imageUrl) { mutableStateOf(false) }
            // A null, empty or whitespace-only URL goes straight to the fallback, as does a URL
            // that already failed in this composition.
            if (!imageUrl.isNullOrBlank() && !loadFailed) {
                val context = LocalContext.current
                // Crossfade is disabled, so the loaded image replaces the empty area at once
                // instead of fading in.
                val request = ImageRequest.Builder(context)
                    .data(imageUrl)
                    .crossfade(false)
                    .build()
                // The onError callback sets the flag, and the next recomposition takes the else
                // branch and shows the text fallback.
                AsyncImage(
                    model = request,
                    contentDescription = title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                    onError = { loadFailed = true },
                )
            } else {
                // The fallback fills the card with the BgCard color and shows up to three
                // centered, ellipsized lines of the title.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(BgCard),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = title,
                        modifier = Modifier.padding(10.dp),
                        color = TextPrimary.copy(alpha = 0.92f),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 3,
                    )
                }
            }

            // The gradient stays transparent over the top 55% of the height and then darkens to
            // 92% black at the bottom edge, keeping the title lines readable over bright images;
            // on a 200 dp card the fade starts 110 dp from the top.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            colorStops = arrayOf(
                                0f to Color.Transparent,
                                0.55f to Color.Transparent,
                                1f to Color.Black.copy(alpha = 0.92f),
                            ),
                        ),
                    ),
            )

            Column(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(horizontal = 10.dp)
                    .padding(
                        bottom = if (progress != null && progress > 0f) {
                            14.dp
                        } else {
                            8.dp
                        },
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The title is kept to one ellipsized line so the block's height stays predictable
                // above the gradient.
                Text(
                    text = title,
                    color = TextPrimary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // A blank subtitle is omitted entirely rather than drawn as an empty line.
                if (!subtitle.isNullOrBlank()) {
                    Text(
                        text = subtitle,
                        color = TextSecondary,
                        fontSize = 10.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
            }

            // This is the same test as the padding above, so null, zero or negative progress hides
            // the bar, while values above 1 still show it.
            if (progress != null && progress > 0f) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 10.dp)
                        .padding(bottom = 7.dp)
                        .height(4.dp)
                        .clip(RoundedCornerShape(50))
                        .background(Color.White.copy(alpha = 0.22f))
                        .align(Alignment.BottomCenter),
                ) {
                    // The fill width is the clamped progress times the track width, which is the
                    // card width less 20 dp; for example, 0.4 fills 40% and 1.7 fills the whole
                    // track.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(progress.coerceIn(0f, 1f))
                            .fillMaxHeight()
                            .clip(RoundedCornerShape(50))
                            .background(AccentRed),
                    )
                }
            }
        }
    }
}
