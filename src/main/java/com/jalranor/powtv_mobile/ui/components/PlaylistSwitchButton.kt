/*
 * Shows a round sync button that opens a dropdown of the configured playlists and asks
 * PlaylistSwitchViewModel to switch to the one picked. Four view-model flows (playlists, active
 * id, sync progress and the switch flag) are collected as Compose state, so any change recomposes
 * the button and menu. Whether the menu is open is local remembered state. The loading overlay is
 * composed first, and the button and menu only when there are at least two playlists.
 */
package com.jalranor.powtv_mobile.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.ui.theme.PowGlass
import com.jalranor.powtv_mobile.ui.theme.glassCircle
import com.jalranor.powtv_mobile.ui.viewmodel.PlaylistSwitchViewModel

/**
 * Bouton de bascule de playlist. Affiche un overlay de chargement plein
 * écran pendant la bascule. Ne s'affiche que si au moins deux playlists
 * sont configurées.
 */
@Composable
fun PlaylistSwitchButton(
    modifier: Modifier = Modifier,
    model: PlaylistSwitchViewModel = hiltViewModel(),
) {
    // collectAsState starts from each StateFlow's current value, so the first frame already
    // reflects what the view model holds.
    val playlists by model.playlists.collectAsState()
    val activeId by model.activePlaylistId.collectAsState()
    val syncProgress by model.syncProgress.collectAsState()
    val basculeEnCours by model.basculeEnCours.collectAsState()
    var ouvert by remember { mutableStateOf(false) }
    // This call comes before the size check, so the overlay is still composed when the list has
    // fewer than two playlists. With one playlist, for example, the overlay is emitted and then
    // the function returns on the next line.
    ChargementPleinEcran(basculeEnCours, syncProgress)
    // With zero or one playlist there is nothing to switch to, so neither the button nor the menu
    // is composed.
    if (playlists.size < 2) return
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        Surface(
            modifier = Modifier.size(44.dp).glassCircle(),
            shape = CircleShape,
            color = Color.Transparent,
        ) {
            Box(contentAlignment = Alignment.Center) {
                // Tapping only sets the flag; the DropdownMenu below reads it as its expanded
                // state.
                IconButton(onClick = { ouvert = true }) {
                    Icon(
                        Icons.Default.Sync,
                        contentDescription = stringResource(R.string.playlist_switch),
                    )
                }
            }
        }
        // Tapping outside the menu or pressing back resets ouvert to close it. widthIn keeps the
        // menu between 200 and 300 dp, so long names are ellipsized instead of widening it.
        DropdownMenu(
            expanded = ouvert,
            onDismissRequest = { ouvert = false },
            modifier = Modifier.widthIn(min = 200.dp, max = 300.dp),
            shape = PowGlass.shapeLarge,
            containerColor = PowGlass.dialogBg,
        ) {
            Text(
                text = stringResource(R.string.playlist_switch).uppercase(),
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                color = PowUi.textMuted,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = 0.8.sp,
            )
            // An entry counts as active when its id equals activeId; if no id matches, no entry
            // shows the check.
            playlists.forEach { p ->
                val actif = p.id == activeId
                // Clicking closes the menu before calling switchTo, so the menu is gone while the
                // switch runs. Picking the playlist that is already active still calls switchTo.
                DropdownMenuItem(
                    text = {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            if (actif) {
                                Icon(
                                    Icons.Default.Check,
                                    contentDescription = null,
                                    modifier = Modifier.size(18.dp),
                                    tint = PowUi.accentRed,
                                )
                            } else {
                                // This spacer is the same 18 dp wide as the check icon, so active
                                // and inactive names start at the same x position.
                                Spacer(Modifier.width(18.dp))
                            }
                            Spacer(Modifier.width(10.dp))
                            Text(
                                p.name,
                                color = if (actif) Color.White else Color.White.copy(alpha = 0.78f),
                                fontSize = 15.sp,
                                fontWeight = if (actif) FontWeight.SemiBold else FontWeight.Normal,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    },
                    onClick = {
                        ouvert = false
                        model.switchTo(p)
                    },
                )
            }
        }
    }
}
