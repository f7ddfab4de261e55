/*
 * Decides what a tap on a guide program does, using only the flags fixed at construction.
 */
package com.jalranor.powtv_mobile.ui.screens.livetv

import android.content.Context
import android.widget.Toast

import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.model.EpgProgram
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.viewmodel.LiveTvViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class EpgGuideProgramAction(
	private val isReplay: Boolean,
	private val context: Context,
	private val scope: CoroutineScope,
	private val isPast: Boolean,
	private val channel: PlaylistItem,
	private val isCurrent: Boolean,
	private val onProgramClick: (PlaylistItem, EpgProgram) -> Unit,
	private val program: EpgProgram,
	private val viewModel: LiveTvViewModel,
) : () -> Unit {

	override fun invoke() {
		// Replay wins over every other flag: a toast shows at once, then the URL lookup runs in
		// the scope, and only a non-null URL reaches the callback.
		if (isReplay) {
			Toast.makeText(
				context,
				context.getString(R.string.replay_starting),
				Toast.LENGTH_SHORT
			).show()

			scope.launch {
				val url = viewModel.getReplayUrl(channel, program)

				if (url != null) {
					onProgramClick.invoke(channel, program)
				} else {
					Toast.makeText(
						context,
						context.getString(R.string.replay_url_error),
						Toast.LENGTH_SHORT
					).show()
				}
			}

			// Returning keeps the checks below from also firing the callback synchronously.
			return
		}

		// A past program is refused unless tvArchive is exactly 1; archive channels fall through.
		if (isPast) {
			if (channel.tvArchive != 1) {
				Toast.makeText(
					context,
					context.getString(R.string.replay_unavailable),
					Toast.LENGTH_SHORT
				).show()
				return
			}
		}

		if (isCurrent) {
			onProgramClick.invoke(channel, program)
			return
		}

		onProgramClick.invoke(channel, program)
	}
}
