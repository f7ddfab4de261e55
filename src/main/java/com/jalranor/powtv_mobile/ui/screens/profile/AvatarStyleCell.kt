package com.jalranor.powtv_mobile.ui.screens.profile

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.jalranor.powtv_mobile.data.model.UserProfile
import com.jalranor.powtv_mobile.ui.components.DiceBear
import com.jalranor.powtv_mobile.ui.theme.PowGlass

/**
 * Une case de la grille des avatars : l'avatar DiceBear de ce style pour la graine du profil,
 * cerclé de rouge quand c'est le style choisi. Le toucher choisit cet avatar.
 */
@Composable
internal fun AvatarStyleCell(
    style: String,
    seed: String,
    avatarKeyState: MutableState<String>,
    initial: UserProfile?,
    nameState: MutableState<String>,
) {
    val selected = DiceBear.isDiceBear(avatarKeyState.value) && DiceBear.styleOf(avatarKeyState.value) == style
    AsyncImage(
        model = DiceBear.url(style, seed),
        contentDescription = style,
        contentScale = ContentScale.Crop,
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1f)
            .clip(CircleShape)
            .border(if (selected) 2.dp else 1.dp, if (selected) AccentRed else PowGlass.borderHair, CircleShape)
            .clickable { avatarKeyState.value = DiceBear.keyFor(style, seed) },
    )
}
