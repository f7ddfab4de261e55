/*
 * Wraps an episode download click in a callback that captures the episode, context,
 * notification-permission launcher, view model and pending-download state.
 */
package com.jalranor.powtv_mobile.ui.screens.details

import android.content.Context

import androidx.compose.runtime.MutableState

import com.jalranor.powtv_mobile.ui.viewmodel.DetailsViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.EpisodeUi

import androidx.activity.compose.ManagedActivityResultLauncher

internal fun EpisodeDownloadClickAction(
    ep: EpisodeUi,
    context: Context,
    notificationPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    viewModel: DetailsViewModel,
    pendingEpisodeDownload: MutableState<EpisodeUi?>
): () -> Unit {
    return object : () -> Unit {
        override fun invoke() {
            // All the work is deferred to handleEpisodeDownloadClick at click time, and building
            // the callback has no side effects; note that ep is passed last here.
            handleEpisodeDownloadClick(context, notificationPermissionLauncher, viewModel, pendingEpisodeDownload, ep)
        }
    }
}
