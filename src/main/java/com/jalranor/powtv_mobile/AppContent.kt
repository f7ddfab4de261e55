package com.jalranor.powtv_mobile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.compose.rememberNavController
import com.jalranor.powtv_mobile.data.model.CheckUpdateResponse
import com.jalranor.powtv_mobile.ui.components.UpdateDialog
import com.jalranor.powtv_mobile.ui.navigation.AppNavigation
import com.jalranor.powtv_mobile.ui.screens.player.OverlayPlayer
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.UpdateViewModel

/**
 * Contenu de [MainActivity] : la navigation de l'app, le lecteur global par-dessus et, quand une
 * mise à jour est publiée, son dialogue. Les deux view models sont ceux de l'activité
 * (`by viewModels()`), retrouvés ici par le même propriétaire.
 */
@Composable
fun AppContent(updateInfo: CheckUpdateResponse?, isDownloading: Boolean) {
    val navController = rememberNavController()
    val playerViewModel: GlobalPlayerViewModel = hiltViewModel()
    val updateViewModel: UpdateViewModel = hiltViewModel()
    val playerState by playerViewModel.playerState.collectAsState()

    Box(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        AppNavigation(navController, playerViewModel)

        // Le lecteur est dessiné après la navigation : il reste au-dessus de tous les écrans,
        // réduit ou plein écran, tant qu'il est visible.
        if (playerState.isVisible) {
            OverlayPlayer(viewModel = playerViewModel)
        }

        // Une mise à jour obligatoire ne se ferme pas : UpdateViewModel.dismissUpdate l'ignore.
        updateInfo?.let { info ->
            UpdateDialog(
                releaseNotes = info.releaseNotes,
                isMandatory = info.mustUpdate,
                isDownloading = isDownloading,
                onUpdate = { updateViewModel.startUpdate() },
                onDismiss = { updateViewModel.dismissUpdate() }
            )
        }
    }
}
