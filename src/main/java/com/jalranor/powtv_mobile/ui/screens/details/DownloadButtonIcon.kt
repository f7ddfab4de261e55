/*
 * Chooses the download button's icon from a download's state. State 2 draws a small determinate
 * progress ring fed from percentDownloaded. State 8 draws a green check labeled as downloaded. Any
 * other state, including no download at all, draws the plain white download icon.
 * DownloadButtonContent builds and invokes the class in one call.
 */
package com.jalranor.powtv_mobile.ui.screens.details

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Color.Companion.White
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.download.MyDownload

internal class DownloadButtonIcon(
    private val downloadState: MyDownload?,
) {
    @Composable
    operator fun invoke() {
        if (downloadState != null && downloadState.state == 2) {
            // The lambda is remembered per MyDownload instance, so the indicator keeps the same
            // function until a new download object arrives and then reads that object's progress.
            val progressFn = remember(downloadState) {
                { downloadFraction(downloadState) }
            }
            CircularProgressIndicator(
                progress = progressFn,
                modifier = Modifier.size(24.dp),
                color = MaterialTheme.colorScheme.primary,
                strokeWidth = 2.dp,
                trackColor = White.copy(alpha = 0.2f),
            )
        } else if (downloadState != null && downloadState.state == 8) {
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = stringResource(R.string.downloaded),
                tint = Color(0xFF4AE080),
            )
        } else {
            Icon(
                imageVector = Icons.Default.Download,
                contentDescription = stringResource(R.string.download),
                tint = White,
            )
        }
    }

    companion object {
        /**
         * Converts a percentage to the 0 to 1 fraction the indicator draws; for example, 45 gives
         * 0.45.
         */
        private fun downloadFraction(download: MyDownload): Float = download.percentDownloaded / 100f
    }
}

/** The name the details screen calls the download button's icon by. */
@Composable
internal fun DownloadButtonContent(currentDownload: MyDownload?) = DownloadButtonIcon(currentDownload)()
