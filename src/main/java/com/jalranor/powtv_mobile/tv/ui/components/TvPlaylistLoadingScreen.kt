/*
 * Full-screen loading page for a playlist that holds no state of its own: everything sits in one
 * column centred on black, and each new progress value from the caller simply redraws it. The same
 * progress, null included, drives both the bar's mode and the text from importProgressLabel, so
 * the bar and its caption describe the same step.
 */
package com.jalranor.powtv_mobile.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.jalranor.powtv_mobile.data.model.ImportProgress
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.tv.ui.screens.login.PowtvScanLogo
import com.jalranor.powtv_mobile.ui.components.importProgressLabel

/**
 * Écran de chargement d'une playlist sur TV : le logo balayé, le nom de la playlist, une barre
 * (indéterminée tant que la fraction est inconnue) et le libellé de l'étape en cours.
 */
@Composable
fun TvPlaylistLoadingScreen(
    playlistName: String,
    progress: ImportProgress?,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // displayMedium from the TV theme sets the logo's text style.
            PowtvScanLogo(style = MaterialTheme.typography.displayMedium)
            Spacer(Modifier.height(32.dp))
            Text(
                text = stringResource(R.string.playlist_loading_title),
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            // Sans nom, seul le titre générique reste.
            if (playlistName.isNotBlank()) {
                // The 8 dp gap belongs to the name, so a blank name leaves no extra space under
                // the title.
                Spacer(Modifier.height(8.dp))
                Text(
                    text = playlistName,
                    color = Color(0xFFE50914),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
            Spacer(Modifier.height(24.dp))
            // A null progress and a progress without a fraction both end up here as null, which
            // selects the indeterminate bar.
            val fraction = progress?.progress
            if (fraction != null) {
                // The lambda form reads the value when drawn; coerceIn clamps stray values, so 1.3
                // draws a full bar, -0.2 an empty one, and 0.42 fills about 176 of the 420 dp.
                LinearProgressIndicator(
                    progress = { fraction.coerceIn(0f, 1f) },
                    modifier = Modifier.width(420.dp),
                    color = Color(0xFFE50914),
                    trackColor = Color.White.copy(alpha = 0.12f),
                )
            } else {
                // Same width and colours as the determinate bar, so switching modes changes only
                // the animation, not the layout.
                LinearProgressIndicator(
                    modifier = Modifier.width(420.dp),
                    color = Color(0xFFE50914),
                    trackColor = Color.White.copy(alpha = 0.12f),
                )
            }
            Spacer(Modifier.height(12.dp))
            // Given the raw progress, including null, and the current context to resolve its
            // strings.
            Text(
                text = importProgressLabel(LocalContext.current, progress),
                color = Color.White.copy(alpha = 0.7f),
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(24.dp))
            // Muted grey and small type set this hint below the live status.
            Text(
                text = stringResource(R.string.playlist_loading_stay),
                color = Color(0xFF888888),
                fontSize = 12.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}
