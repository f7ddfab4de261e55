/*
 * Renders the continue button and the add-playlist link of a playlist picker, driven by a snapshot
 * list of checked playlist strings owned by the caller. Continue is enabled only while at least
 * one entry is checked and hands the selection to onValider through confirmSelection. The
 * add-playlist link calls onAjouterPlaylist and leaves the selection as it is.
 */
package com.jalranor.powtv_mobile.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import androidx.compose.ui.unit.dp
import com.jalranor.powtv_mobile.R

/**
 * Contenu du sélecteur de playlists à associer au profil.
 */
internal class PlaylistPickerContent(
    private val cochees: androidx.compose.runtime.snapshots.SnapshotStateList<String>,
    private val onValider: (List<String>) -> Unit,
    private val onAjouterPlaylist: () -> Unit,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
            modifier = Modifier.fillMaxWidth()
        ) {
            // Because cochees is a snapshot state list, adding or removing entries recomposes this
            // button and re-evaluates its enabled state.
            BoutonPlein(
                text = stringResource(R.string.profile_playlists_continue),
                onClick = { confirmSelection(onValider, cochees) },
                enabled = cochees.isNotEmpty()
            )

            Spacer(Modifier.height(4.dp))
            BoutonDiscret(stringResource(R.string.add_playlist), onAjouterPlaylist)
        }
    }

    companion object {
        /** Valide la sélection des playlists cochées. */
        fun confirmSelection(
            onValider: (List<String>) -> Unit,
            cochees: androidx.compose.runtime.snapshots.SnapshotStateList<String>,
        ) {
            // toList() gives the callback a separate list, so later check or uncheck changes to
            // cochees do not alter what was already submitted.
            onValider(cochees.toList())
        }
    }
}
