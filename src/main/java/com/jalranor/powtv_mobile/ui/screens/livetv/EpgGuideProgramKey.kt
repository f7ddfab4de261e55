/*
 * Key joins channel id and start with a dash, e.g. "5-1000".
 */
package com.jalranor.powtv_mobile.ui.screens.livetv

import com.jalranor.powtv_mobile.data.model.EpgProgram

object EpgGuideProgramKey : (EpgProgram) -> Any {
	override fun invoke(it: EpgProgram): String {
		return "${it.channelId}-${it.start}"
	}
}
