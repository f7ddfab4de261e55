/*
 * Binds one channel to the view model as a no-argument action that calls togglePersonalList for
 * that channel each time it runs, with no callback in between.
 */
package com.jalranor.powtv_mobile.ui.screens.livetv

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.viewmodel.LiveTvViewModel

internal class LiveChannelsScreen2ToggleAction(
    private val viewModel: LiveTvViewModel, private val channel: PlaylistItem
) : Function0<Unit> {
    override operator fun invoke() {
        viewModel.togglePersonalList(channel)
    }
}
