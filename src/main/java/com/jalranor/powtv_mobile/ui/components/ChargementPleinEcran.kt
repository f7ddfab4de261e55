/*
 * Shows blocking overlays for playlist import: a loading view and a failure view. Both loading
 * entry points draw through the private ChargementContenu, which uses an ImportProgress that may
 * be null to pick a determinate or indeterminate bar and to build the step label with
 * importProgressLabel. ChargementPleinEcran decides where the overlay lives: inline with a
 * translucent background when dansShell is true, otherwise in a Dialog the user cannot close.
 * CataloguePlaylistVide never removes itself, so the caller must react to its three callbacks.
 */
package com.jalranor.powtv_mobile.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.model.ImportProgress

/** Écran de chargement d'une playlist, à la place de l'écran appelant, tant que [progress] avance. */
@Composable
fun PlaylistLoadingScreen(progress: ImportProgress) {
    // There is no visibility flag here, so hiding the screen is up to the caller, which must stop
    // composing it.
    ChargementContenu(progress, PowUi.bgPage)
}

/**
 * Voile de chargement plein écran, affiché tant que [visible]. [dansShell] : posé par l'écran
 * principal dans sa propre boîte, par-dessus les onglets, et un peu transparent ; sinon il
 * s'ouvre dans une fenêtre qui couvre tout l'écran, d'où qu'il soit appelé.
 */
@Composable
fun ChargementPleinEcran(
    visible: Boolean = true,
    progression: ImportProgress?,
    dansShell: Boolean = false,
) {
    // The early return comes before any composable call, so nothing is emitted while hidden, not
    // even the Dialog. A later true recomposes and shows it again.
    if (!visible) return
    if (dansShell) {
        // With alpha 0.92, about 8% of what lies underneath shows through. No window is created,
        // so the caller has to place this above the content in its own layout.
        ChargementContenu(progression, PowUi.bgPage.copy(alpha = 0.92f))
    } else {
        // The dismiss callback is empty, and back press and outside taps are both disabled, so the
        // window goes away only when visible turns false or the caller drops it.
        // usePlatformDefaultWidth = false lets the content's fillMaxSize reach the full screen
        // width.
        Dialog(
            onDismissRequest = {},
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false,
            ),
        ) {
            ChargementContenu(progression, PowUi.bgPage)
        }
    }
}

/**
 * Titre, barre de progression (indéterminée sans fraction connue) et libellé de l'étape en cours,
 * sur [background]. Le fond capte les touchers pour que rien ne réagisse dessous.
 */
@Composable
private fun ChargementContenu(progression: ImportProgress?, background: Color) {
    val interaction = remember { MutableInteractionSource() }
    // The empty clickable consumes taps over the whole surface, which keeps controls beneath an
    // inline overlay from reacting. Because the interaction source is remembered, the same one
    // survives recompositions.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(background)
            .clickable(interactionSource = interaction, indication = null) {},
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                stringResource(R.string.playlist_loading_title),
                color = PowUi.textPrimary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                stringResource(R.string.playlist_loading_subtitle),
                color = PowUi.textSecond,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(24.dp))
            // The safe call makes fraction null when progression itself is null, so a missing
            // progress object also gets the indeterminate bar.
            val fraction = progression?.progress
            if (fraction != null) {
                // coerceIn clamps to 0..1, so 1.3 draws a full bar and -0.2 an empty one rather
                // than overflowing the track.
                LinearProgressIndicator(
                    progress = { fraction.coerceIn(0f, 1f) },
                    modifier = Modifier.fillMaxWidth(0.7f),
                    color = PowUi.accentRed,
                    trackColor = Color.White.copy(alpha = 0.1f),
                )
            } else {
                // Both bars share the same width and colors, so the layout does not shift when a
                // fraction first becomes available.
                LinearProgressIndicator(
                    modifier = Modifier.fillMaxWidth(0.7f),
                    color = PowUi.accentRed,
                    trackColor = Color.White.copy(alpha = 0.1f),
                )
            }
            Spacer(Modifier.height(12.dp))
            Text(
                importProgressLabel(LocalContext.current, progression),
                color = PowUi.textSecond,
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(24.dp))
            Text(
                stringResource(R.string.playlist_loading_stay),
                color = PowUi.textMuted,
                fontSize = 12.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Voile plein écran quand la playlist [nomPlaylist] n'a pas pu charger de catalogue : réessayer,
 * choisir une autre playlist, ou continuer sans catalogue.
 */
@Composable
fun CataloguePlaylistVide(
    nomPlaylist: String,
    onRetry: () -> Unit,
    onSelectPlaylist: () -> Unit,
    onContinuerSansCatalogue: () -> Unit,
) {
    // This uses the same tap-swallowing surface as the loading view, but it is always opaque and
    // never placed in a Dialog.
    val interaction = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(PowUi.bgPage)
            .clickable(interactionSource = interaction, indication = null) {},
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Icon(Icons.Filled.CloudOff, contentDescription = null, modifier = Modifier.size(56.dp), tint = PowUi.textMuted)
            Text(nomPlaylist, color = PowUi.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            Text(stringResource(R.string.nothing_to_load), color = PowUi.textSecond, fontSize = 15.sp, textAlign = TextAlign.Center)
            Text(stringResource(R.string.empty_hint), color = PowUi.textMuted, fontSize = 13.sp, textAlign = TextAlign.Center)
            Spacer(Modifier.height(16.dp))
            // Each button only forwards to its callback. None of them hides the overlay, so the
            // caller must stop showing it once an option is picked.
            Button(
                onClick = onRetry,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = PowUi.accentRed, contentColor = Color.White),
                content = ComposableSingletonsChargementPleinEcran.lambda1,
            )
            OutlinedButton(
                onClick = onSelectPlaylist,
                modifier = Modifier.fillMaxWidth(),
                content = ComposableSingletonsChargementPleinEcran.lambda2,
            )
            TextButton(onClick = onContinuerSansCatalogue, content = ComposableSingletonsChargementPleinEcran.lambda3)
        }
    }
}
