/*
 * Draws a circular profile avatar for TV: a gradient in the profile's colour with a DiceBear
 * image, a built-in icon or the name's first letter on top. profileAvatarBrush supplies the
 * background, avatarIconFor maps built-in keys to icons, and ProfileAvatarContent chooses among
 * image, icon and initial. The image path keeps retry state per key in remembered Compose state
 * and drives retries from a LaunchedEffect. It falls back to AvatarInitial once the last attempt
 * reports an error.
 */
package com.jalranor.powtv_mobile.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEmotions
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Pets
import androidx.compose.material.icons.filled.RocketLaunch
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material.icons.filled.Star
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.tv.material3.Icon
import androidx.tv.material3.Text

import coil.compose.AsyncImage
import coil.request.ImageRequest

import com.jalranor.powtv_mobile.data.model.ProfileAvatarCatalog

import kotlinx.coroutines.delay

/**
 * Highest attempt index, not a count of retries: requests go out with attempt 0, 1 and 2, so there
 * are three in total.
 */
private const val MAX_AVATAR_ATTEMPTS = 2

/** Profilfargens gradient slik at ikon/bilde ligger på profilens farge. */
fun profileAvatarBrush(profileColor: Int?, avatarKey: String?): Brush {
    // An explicit profileColor wins. Otherwise the catalog colour for the key is used, and a null
    // key is passed as an empty string. Color(Int) reads the value as ARGB.
    val base = Color(profileColor ?: ProfileAvatarCatalog.colorFor(avatarKey.orEmpty()).toInt())
    // Default start and end points run the gradient from top-left to bottom-right, fading the
    // profile colour from 85% to 45% alpha and ending on a fixed near-black.
    return Brush.linearGradient(
        0f to base.copy(alpha = 0.85f),
        0.6f to base.copy(alpha = 0.45f),
        1f to Color(0xFF0A0A10),
    )
}

/**
 * Felles avatar-innhold for TV: profilfarge-gradient + (DiceBear-avatar fra URL / innebygd ikon /
 * forbokstav).
 *
 * Gradienten ligger bak, slik at kortet ikke står tomt mens bildet lastes. Henter bildet med to
 * automatiske nyforsøk; lykkes ikke det heller, vises forbokstaven slik at kortet aldri står tomt.
 *
 * [avatarKey] er aktiv nøkkel. [seedFallback] brukes som frø når nøkkelen ikke bærer et frø selv.
 * [size] er avatar-ikonets størrelse.
 */
@Composable
fun ProfileAvatarContent(
    avatarKey: String?,
    profileColor: Int?,
    name: String,
    seedFallback: String,
    size: Dp,
    fontSize: TextUnit,
    focused: Boolean = false,
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        // Drawn first so it sits beneath the image, icon or initial.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clip(CircleShape)
                .background(profileAvatarBrush(profileColor, avatarKey)),
        )

        // Branch order matters: a key accepted by DiceBear.isDiceBear is never checked against the
        // built-in icons.
        when {
            DiceBear.isDiceBear(avatarKey) -> {
                // Keying remember on avatarKey resets attempt, failed and loaded whenever the
                // profile's avatar changes, so a new key gets a fresh set of attempts.
                var attempt by remember(avatarKey) { mutableStateOf(0) }
                var failed by remember(avatarKey) { mutableStateOf(false) }
                var loaded by remember(avatarKey) { mutableStateOf(false) }
                if (!failed) {
                    val ctx = LocalContext.current
                    val style = DiceBear.styleOf(avatarKey!!)
                    val seed = DiceBear.seedOf(avatarKey, seedFallback)
                    AsyncImage(
                        model = ImageRequest.Builder(ctx)
                            .data(DiceBear.url(style, seed))
                            // Endret parameter gir en ny forespørsel ved hvert nyforsøk.
                            .setParameter("attempt", attempt)
                            .crossfade(true)
                            .build(),
                        contentDescription = name,
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(CircleShape),
                        onSuccess = { loaded = true },
                        onError = { if (attempt >= MAX_AVATAR_ATTEMPTS) failed = true },
                        contentScale = ContentScale.Crop,
                    )
                    // Nyforsøk etter back-off (~1,5s, ~3s) til bildet er lastet.
                    // Feiler alle, faller vi til forbokstaven.
                    LaunchedEffect(avatarKey, attempt) {
                        // At attempt 2 no further retry is scheduled. Only onError for that last
                        // attempt can switch to the initial, so errors at attempts 0 and 1 are
                        // ignored here.
                        if (loaded || attempt >= MAX_AVATAR_ATTEMPTS) return@LaunchedEffect
                        // Delay grows with the attempt: 1,500 ms before attempt 1 and 3,000 ms
                        // before attempt 2. Changing attempt restarts this effect, and any earlier
                        // run is cancelled.
                        delay((attempt + 1) * 1_500L)
                        // Bumps the attempt even if the current request is still loading, so a
                        // slow load counts the same as a failure.
                        if (!failed && !loaded) attempt += 1
                    }
                } else {
                    AvatarInitial(name, fontSize, focused)
                }
            }
            // avatarIconFor is called twice: once to test for null and once to get the icon. It
            // only matches avatar_1 through avatar_8.
            avatarIconFor(avatarKey) != null -> Icon(
                imageVector = avatarIconFor(avatarKey)!!,
                contentDescription = name,
                modifier = Modifier.size(size),
                tint = Color.White.copy(alpha = if (focused) 1f else 0.9f),
            )
            else -> AvatarInitial(name, fontSize, focused)
        }
    }
}

@Composable
private fun AvatarInitial(name: String, fontSize: TextUnit, focused: Boolean) {
    // Takes the first non-blank character, uppercased; for example "  ola" gives "O". A blank or
    // empty name shows "?".
    Text(
        text = name.trim().takeIf { it.isNotEmpty() }?.take(1)?.uppercase() ?: "?",
        color = Color.White.copy(alpha = if (focused) 1f else 0.85f),
        fontSize = fontSize,
        fontWeight = FontWeight.Black,
    )
}

/** Innebygde avatarer (`avatar_1..8`) → ikon; ellers `null` (vis forbokstav). */
fun avatarIconFor(key: String?): ImageVector? = when (key) {
    "avatar_1" -> Icons.Filled.Face
    "avatar_2" -> Icons.Filled.EmojiEmotions
    "avatar_3" -> Icons.Filled.Movie
    "avatar_4" -> Icons.Filled.Star
    "avatar_5" -> Icons.Filled.SportsEsports
    "avatar_6" -> Icons.Filled.Pets
    "avatar_7" -> Icons.Filled.RocketLaunch
    "avatar_8" -> Icons.Filled.MusicNote
    else -> null
}
