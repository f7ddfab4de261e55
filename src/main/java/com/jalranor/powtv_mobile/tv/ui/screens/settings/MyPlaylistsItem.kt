/*
 * Renders the playlists row of the settings list, reading the session state on each composition
 * and handing the tap straight to the navigation callback supplied by the caller.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistPlay
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.jalranor.powtv_mobile.data.session.SavedSession
import com.jalranor.powtv_mobile.tv.R

/** Ligne de réglages : mes listes de lecture, avec le nom du profil connecté s'il existe. */
internal class MyPlaylistsItem(
    private val onNavigateToProfile: () -> Unit,
    private val session: State<SavedSession?>,
) {
    @Composable
    fun LazyItemScope.Contenu() {
        // The subtitle shows the session's profile name when a session exists and that name is
        // non-null; otherwise it falls back to the generic description string.
        SettingsActionItem(
            title = stringResource(R.string.my_playlists),
            subtitle = session.value?.profileName ?: stringResource(R.string.my_playlists_desc),
            icon = Icons.AutoMirrored.Filled.PlaylistPlay,
            onClick = onNavigateToProfile
        )
    }
}
