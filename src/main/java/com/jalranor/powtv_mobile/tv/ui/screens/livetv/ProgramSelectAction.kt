/*
 * Click handler that passes the channel and programme on only when the programme can be replayed
 * or is upcoming; other clicks do nothing.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import com.jalranor.powtv_mobile.data.model.EpgProgram
import com.jalranor.powtv_mobile.data.model.PlaylistItem

internal class ProgramSelectAction(private val canReplay: Boolean, private val isFuture: Boolean, private val onProgramSelected: (PlaylistItem, EpgProgram) -> Unit, private val channel: PlaylistItem, private val program: EpgProgram) : () -> Unit {
    override operator fun invoke() {
        if (canReplay || isFuture) onProgramSelected(channel, program)
    }
}
