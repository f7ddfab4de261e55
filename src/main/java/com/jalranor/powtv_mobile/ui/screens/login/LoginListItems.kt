/*
 * Builds three lazy-list items for the login screen: a header whose logo fades and slides in once
 * the caller sets the entered flag, a glass panel shown when the device account has no playlist,
 * and an uppercase title above the saved playlists. Each one extends LazyItemScope, so it can only
 * be called from inside an item block of a lazy list. The caller owns the dotScale animation value
 * and the entered flag and passes both down.
 */
package com.jalranor.powtv_mobile.ui.screens.login

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.ui.theme.glassPanel

/** Fond rouge léger de l'onglet choisi du formulaire. */
internal val RedTint = AccentRed.copy(alpha = 0.12f)

/** En-tête de la liste : le logo, qui entre en fondu une fois l'écran affiché. */
@Composable
internal fun LazyItemScope.LoginHeaderContent(dotScale: State<Float>, entered: MutableState<Boolean>) {
    // The 48 dp spacer sits outside AnimatedVisibility, so the gap at the top is reserved before
    // the logo appears.
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Spacer(Modifier.height(48.dp))
        // Both enter animations run for 500 ms with no delay. The slide starts one sixth of the
        // logo's own height lower, so a 120 px tall logo begins 20 px down. No exit is given, so
        // setting entered back to false uses AnimatedVisibility's default exit.
        AnimatedVisibility(
            visible = entered.value,
            enter = fadeIn(tween(500, 0, FastOutSlowInEasing)) +
                slideInVertically(tween(500, 0, FastOutSlowInEasing)) { it / 6 },
        ) {
            // dotScale is passed on as a State and not read here, so a change of scale is read
            // only inside the dots content.
            DotsAnimationContent(dotScale)
        }
    }
}

/** Aucune playlist sur le compte de l'appareil : l'invitation à en ajouter une. */
@Composable
internal fun LazyItemScope.EmptyPlaylistsItem() {
    // The outer 8 dp padding spaces the panel from its neighbours. glassPanel is applied between
    // the two paddings, so the inner 24 dp pads the text inside the glass shape.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp)
            .glassPanel(RoundedCornerShape(24.dp))
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(R.string.no_playlist), color = TextPri, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        Text(
            stringResource(R.string.add_first_playlist_desc),
            color = TextSec,
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
        )
    }
}

/** Titre de la section des playlists enregistrées. */
@Composable
internal fun LazyItemScope.SavedPlaylistsHeader() {
    // The resource text is uppercased at runtime with Kotlin's locale-independent uppercase(), so
    // the string resource itself stays in normal case.
    Text(
        stringResource(R.string.nav_playlists).uppercase(),
        color = TextSec,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 2.sp,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp, bottom = 12.dp),
    )
}
