/*
 * Keys each EPG program by channel id and start, joined by a hyphen.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import com.jalranor.powtv_mobile.data.model.EpgProgram

internal object EpgProgramKey : (EpgProgram) -> Any {
    override operator fun invoke(it: EpgProgram): Any = "${it.channelId}-${it.start}"
}
