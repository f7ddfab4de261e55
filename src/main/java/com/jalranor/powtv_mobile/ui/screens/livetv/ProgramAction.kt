/*
 * Runs what a tap on a program guide entry does by comparing the program's start and stop with the
 * given now. Replay and live playback go through the global player view model under the channel's
 * local id. Future programs toggle a recording through the live TV view model, which reports back
 * through a toast. invoke suspends, so it must be called from a coroutine.
 */
package com.jalranor.powtv_mobile.ui.screens.livetv

import android.content.Context
import android.widget.Toast

import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.model.EpgProgram
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.LiveTvViewModel

// Action taken on a program:
// - Live (start <= now < stop) → channel stream;
// - Past (stop <= now) → replay URL, if there is one;
// - Future → toggles the scheduled recording.
internal class ProgramAction(
    private val program: EpgProgram,
    private val now: Long,
    private val viewModel: LiveTvViewModel,
    private val channel: PlaylistItem,
    private val playerViewModel: GlobalPlayerViewModel,
    private val context: Context,
) {
    // Shows a toast with the outcome of a schedule toggle
    // (scheduled / cancelled / conflict).
    private fun scheduleResultHandler(result: LiveTvViewModel.ScheduleToggleResult) {
        // The conflict message shows the clashing program's title rather than this program's.
        val message =
            when (result) {
                is LiveTvViewModel.ScheduleToggleResult.Scheduled -> context.getString(R.string.record_scheduled) + " : " + program.title
                is LiveTvViewModel.ScheduleToggleResult.Cancelled -> context.getString(R.string.record_cancelled) + " : " + program.title
                is LiveTvViewModel.ScheduleToggleResult.Conflict ->
                    context.getString(
                        R.string.record_conflict,
                        result.conflictTitle,
                    )
            }
        Toast
            .makeText(context, message, Toast.LENGTH_SHORT)
            .show()
    }

    suspend operator fun invoke() {
        // This check comes first, so a program whose stop equals now counts as past, not live;
        // without a replay URL the tap does nothing.
        if (program.stop <= now) {
            val replayUrl = viewModel.getReplayUrl(channel, program)
            if (replayUrl != null) {
                playerViewModel.play(replayUrl, channel.localId)
            }
            return
        }
        // For example, start 100, stop 200 and now 150 play the live channel stream.
        if (program.start <= now && program.stop > now) {
            playerViewModel.play(channel.streamUrl, channel.localId)
            return
        }
        viewModel.toggleScheduleRecording(channel, program) { scheduleResultHandler(it) }
    }
}
