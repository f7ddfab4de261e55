package com.jalranor.powtv_mobile.data.recording

import java.util.UUID

/** A scheduled recording of a programme on a channel; pure data. */
data class ScheduledRecording(
    val id: String = UUID.randomUUID().toString(),
    val channelName: String = "",
    val streamUrl: String = "",
    val programTitle: String? = null,
    val startMs: Long = 0L,
    val endMs: Long = 0L
)
