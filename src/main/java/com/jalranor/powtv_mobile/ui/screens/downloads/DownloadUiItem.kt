/*
 * Pairs a download with optional metadata plus its progress and integer state for display.
 */
package com.jalranor.powtv_mobile.ui.screens.downloads

import com.jalranor.powtv_mobile.data.download.DownloadMetadata
import com.jalranor.powtv_mobile.data.download.MyDownload

data class DownloadUiItem(
    val download: MyDownload,
    val metadata: DownloadMetadata?,
    val progress: Float,
    val state: Int
)
