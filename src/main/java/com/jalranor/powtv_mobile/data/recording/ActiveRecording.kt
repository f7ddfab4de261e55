package com.jalranor.powtv_mobile.data.recording

/** État éphémère d'un enregistrement en cours. */
data class ActiveRecording(
    val channelName: String,
    val fileName: String,
    val startedAtMs: Long,
    val endMs: Long?,
    val bytesWritten: Long = 0L,
)
