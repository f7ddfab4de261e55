/*
 * Holds one download's ids, URIs, state code, progress figures and optional metadata as a value.
 */
package com.jalranor.powtv_mobile.data.download

data class MyDownload(
    val id: Long,
    val originalId: String,
    val uri: String,
    val state: Int,
    val percentDownloaded: Float,
    val bytesDownloaded: Long,
    val totalBytes: Long,
    val metadata: DownloadMetadata?,
    val localUri: String?
)
