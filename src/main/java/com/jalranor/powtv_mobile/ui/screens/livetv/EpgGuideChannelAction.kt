/*
 * Binds one channel to a click callback, so calling it passes that channel on.
 */
package com.jalranor.powtv_mobile.ui.screens.livetv

import com.jalranor.powtv_mobile.data.model.PlaylistItem

class EpgGuideChannelAction(
	private val onChannelClick: (PlaylistItem) -> Unit,
	private val channel: PlaylistItem,
) : () -> Unit {

	override fun invoke() {
		onChannelClick(channel)
	}
}
