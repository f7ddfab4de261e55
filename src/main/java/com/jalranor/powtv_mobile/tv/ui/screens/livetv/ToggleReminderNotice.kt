/*
 * Toggles a reminder for one program through the view model, then shows a short toast with
 * whichever caller-supplied message matches the outcome.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import android.content.Context
import android.widget.Toast
import com.jalranor.powtv_mobile.data.model.EpgProgram
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.viewmodel.LiveTvViewModel

internal suspend fun notifyReminderToggled(
    viewModel: LiveTvViewModel,
    scheduledProgram: PlaylistItem,
    program: EpgProgram,
    ctx: Context,
    reminderSetMsg: String,
    reminderRemovedMsg: String,
) {
    // A true result from toggleReminder means the reminder was added, so the set message is shown;
    // false shows the removed message.
    val added = viewModel.toggleReminder(scheduledProgram, program)
    if (added) {
        Toast.makeText(ctx, reminderSetMsg, Toast.LENGTH_SHORT).show()
    } else {
        Toast.makeText(ctx, reminderRemovedMsg, Toast.LENGTH_SHORT).show()
    }
}
