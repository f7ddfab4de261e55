package com.jalranor.powtv_mobile.ui.screens.details

import android.content.Context

import androidx.compose.runtime.MutableState

import com.jalranor.powtv_mobile.ui.viewmodel.DetailsViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.EpisodeUi

import e.j_2

/**
 * Only wraps handleEpisodeDownloadClick; that call takes the same arguments in a different order,
 * with ep last.
 */
internal fun EpisodeDownloadClickAction(
    ep: EpisodeUi,
    context: Context,
    notificationPermissionLauncher: j_2,
    viewModel: DetailsViewModel,
    pendingEpisodeDownload: MutableState<EpisodeUi?>
): () -> Unit {
    return object : () -> Unit {
        override fun invoke() {
            handleEpisodeDownloadClick(context, notificationPermissionLauncher, viewModel, pendingEpisodeDownload, ep)
        }
    }
}
