/*
 * Shows the playlist's automatic update interval picker: the selector receives the profile's
 * current updateInterval and hands each chosen value straight to updateUpdateInterval on the view
 * model. UpdateIntervalGroup creates the content object and invokes it in place.
 */
package com.jalranor.powtv_mobile.ui.screens.settings

import androidx.compose.runtime.Composable
import com.jalranor.powtv_mobile.data.model.Profile

private class IntervalContent(
    private val currentProfile: Profile,
    private val viewModel: EditPlaylistViewModel,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IntervalSelector(
            current = currentProfile.updateInterval,
            onSelect = { viewModel.updateUpdateInterval(it) }
        )
    }
}

/** The automatic refresh interval of the playlist. */
@Composable
internal fun UpdateIntervalGroup(currentProfile: Profile, viewModel: EditPlaylistViewModel) {
    IntervalContent(currentProfile, viewModel)()
}
