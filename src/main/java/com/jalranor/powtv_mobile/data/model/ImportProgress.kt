/*
 * Carries one import status update: a message plus an optional fraction, stage, stream kind, count
 * and label.
 */
package com.jalranor.powtv_mobile.data.model

data class ImportProgress(
    val message: String,
    val progress: Float? = null,
    val stage: ImportStage? = null,
    val kind: StreamType? = null,
    val count: Int? = null,
    val label: String? = null,
)
