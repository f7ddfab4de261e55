/*
 * Builds a long-press callback that gives haptic feedback, toggles an episode's watched flag in
 * the view model and confirms the change with a short toast.
 */
package com.jalranor.powtv_mobile.ui.screens.details

import android.content.Context
import android.widget.Toast

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.ui.viewmodel.DetailsViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.EpisodeUi

internal fun EpisodeWatchToggleAction(
    haptics: HapticFeedback,
    viewModel: DetailsViewModel,
    ep: EpisodeUi,
    context: Context
): () -> Unit {
    return object : () -> Unit {
        override fun invoke() {
            haptics.performHapticFeedback(HapticFeedbackType.LongPress)
            viewModel.toggleEpisodeWatched(ep)
            // ep is the snapshot captured when the callback was built, so ep.watched is the state
            // before the toggle: a watched episode gets the unwatched message, which matches its
            // new state.
            Toast.makeText(context, context.getString(if (ep.watched) R.string.episode_unwatched else R.string.episode_watched), Toast.LENGTH_SHORT).show()
        }
    }
}
