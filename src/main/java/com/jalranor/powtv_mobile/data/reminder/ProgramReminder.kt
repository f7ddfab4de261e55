package com.jalranor.powtv_mobile.data.reminder

import java.util.UUID

/** A "remind me" entry for a programme that starts at [startMs]. */
data class ProgramReminder(
    val id: String = UUID.randomUUID().toString(),
    val channelName: String = "",
    val streamUrl: String = "",
    val programTitle: String = "",
    val startMs: Long = 0L
)
{
    /** Stable identity for a programme: the same programme always maps to the same key
     *  regardless of the entry's [id]. */
    val key: String get() = "$streamUrl|$startMs"
}
