package com.jalranor.powtv_mobile.ui.components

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
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.jalranor.powtv_mobile.data.model.ProfileAvatarCatalog
import com.jalranor.powtv_mobile.data.model.UserProfile
import kotlinx.coroutines.delay
import java.util.Locale

/** Upper-cased first letter of [text], or "?" when it is blank. */
@Composable
private fun AvatarInitial(text: String, fontSize: TextUnit) {
    // First letter of the trimmed text, or "?" when nothing is left.
    val letter = text.trim().takeIf { it.isNotEmpty() }?.take(1)?.uppercase() ?: "?"
    Text(
        text = letter,
        color = Color.White.copy(alpha = 0.9f),
        fontSize = fontSize,
        fontWeight = FontWeight.Black,
    )
}

/** Retries of a DiceBear portrait before it is given up for the initial. */
private const val MAX_AVATAR_ATTEMPTS = 2

/**
 * Draws the artwork for an avatar, centered on a tinted disc.
 *
 * Dispatches by [avatarId] shape:
 *  - `dicebear:…` -> DiceBear portrait (via Coil); once it has failed for good,
 *    the first-letter initial is shown instead;
 *  - a catalog id (`avatar_1` …) -> themed glyph;
 *  - null / anything else -> first-letter initial.
 */
@Composable
fun ProfileAvatarContent(
    avatarId: String?,
    paletteIndex: Int?,
    name: String,
    seedFallback: String,
    size: Dp,
    fontSize: TextUnit,
) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // Drawn first so the portrait, glyph or initial sits on top of the tinted disc.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clip(CircleShape)
                .background(profileAvatarBrush(paletteIndex, avatarId)),
        )
        if (DiceBear.isDiceBear(avatarId)) {
            // Keyed on the id so switching profiles starts over; once the
            // portrait has failed for good, the initial is shown instead.
            var attempt by remember(avatarId) { mutableStateOf(0) }
            // Both flags reset with the id, so a new profile never inherits another profile's
            // failure or success.
            var failed by remember(avatarId) { mutableStateOf(false) }
            var loaded by remember(avatarId) { mutableStateOf(false) }
            // After the last retry fails, this stays on the initial until avatarId changes.
            if (failed) {
                AvatarInitial(name, fontSize)
            } else {
                val context = LocalContext.current
                val style = DiceBear.styleOf(avatarId!!)
                val seed = DiceBear.seedOf(avatarId, seedFallback)
                AsyncImage(
                    // `attempt` as a request parameter forces a fresh load: a
                    // retry must not reuse the failed request from the cache.
                    model = ImageRequest.Builder(context)
                        .data(DiceBear.url(style, seed))
                        .setParameter("attempt", attempt, attempt.toString())
                        .crossfade(100)
                        .build(),
                    contentDescription = name,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize().clip(CircleShape),
                    onSuccess = { loaded = true },
                    // Give up on the portrait only once the retry budget is spent.
                    onError = { if (attempt >= MAX_AVATAR_ATTEMPTS) failed = true },
                )
                // Until the portrait has loaded, request it again with linear
                // backoff, at most MAX_AVATAR_ATTEMPTS times. Restarts when the
                // id or the attempt changes.
                LaunchedEffect(avatarId, attempt) {
                    // Once attempt reaches the cap the effect does nothing more, and the onError
                    // of the last request decides the failure.
                    if (!loaded && attempt < MAX_AVATAR_ATTEMPTS) {
                        // Linear backoff: the first retry waits 1.5 s and the second 3 s. With
                        // MAX_AVATAR_ATTEMPTS = 2, requests go out for attempt 0, 1 and 2, so
                        // three loads in all before the initial takes over.
                        delay(1_500L * (attempt + 1))
                        // Checked again after the delay, because a load may have succeeded or
                        // given up while this coroutine slept.
                        if (!failed && !loaded) attempt += 1
                    }
                }
            }
        } else {
            // A null id also ends up here, gets no glyph and falls back to the initial.
            val glyph = avatarIconFor(avatarId)
            if (glyph != null) {
                Icon(
                    imageVector = glyph,
                    contentDescription = name,
                    tint = Color.White.copy(alpha = 0.9f),
                    modifier = Modifier.size(size),
                )
            } else {
                AvatarInitial(name, fontSize)
            }
        }
    }
}

/** Themed silhouette for a catalog avatar id, or null if it isn't in the catalog. */
fun avatarIconFor(id: String?): ImageVector? = when (id) {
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

/**
 * The tinted-disc gradient for a profile's avatar. Uses [paletteIndex] when it
 * is set, otherwise the catalog colour for [avatarId].
 */
fun profileAvatarBrush(paletteIndex: Int?, avatarId: String?): Brush {
    // paletteIndex goes straight into Color(Int), so it is read as a packed ARGB value. A null
    // avatarId is looked up as an empty string.
    val color = Color(paletteIndex ?: ProfileAvatarCatalog.colorFor(avatarId.orEmpty()).toInt())
    return Brush.linearGradient(
        0f to color.copy(alpha = 0.85f),
        0.6f to color.copy(alpha = 0.45f),
        1f to Color(0xFF0A0A10),
    )
}

/**
 * Avatar rond d'un profil utilisateur dans la barre du haut de l'accueil, à la taille [size] ;
 * le glyphe et l'initiale suivent cette taille.
 */
@Composable
fun HomeProfileAvatar(profile: UserProfile, size: Dp) {
    Box(modifier = Modifier.size(size).clip(CircleShape)) {
        ProfileAvatarContent(
            avatarId = profile.avatarKey,
            paletteIndex = profile.color,
            name = profile.name,
            seedFallback = profile.id,
            size = size * 0.6f,
            fontSize = (size.value * 0.5f).sp,
        )
    }
}
