/*
 * Wraps a subtitle download as a no-argument click action. In the given scope it marks the
 * option's file id as applying and clears any error, then calls download. On success it injects
 * the returned Uri into the player, shows a toast and dismisses. On failure it stores the
 * exception message, or a fallback string if there is none, and clears the applying id.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.player

import android.content.Context
import android.net.Uri
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

import com.jalranor.powtv_mobile.data.subtitle.SubtitleOption
import com.jalranor.powtv_mobile.tv.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SubtitleDownloadAction(
    private val scope: CoroutineScope,
    private val opt: SubtitleOption,
    private val download: suspend (fileId: Long) -> Result<Uri>,
    private val applyingId: MutableState<Long?>,
    private val error: MutableState<String?>,
    private val player: ExoPlayer,
    private val context: Context,
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            applyingId.value = opt.fileId
            // The error is cleared before downloading so that a message from an earlier failed
            // attempt is not shown while this one runs.
            error.value = null
            download(opt.fileId)
                .onSuccess { uri ->
                    injectOnlineSubtitle(player, uri, opt)
                    Toast.makeText(
                        context,
                        context.getString(R.string.subtitle_loaded),
                        Toast.LENGTH_SHORT
                    ).show()
                    onDismiss()
                }
                .onFailure { e ->
                    error.value = e.message
                        ?: context.getString(R.string.subtitle_download_failed)
                    // The id is reset only on failure; on success it stays set while the dialog is
                    // dismissed.
                    applyingId.value = null
                }
        }
    }
}
