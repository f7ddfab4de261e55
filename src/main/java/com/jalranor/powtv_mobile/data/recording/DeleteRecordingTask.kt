/*
 * Picks one deletion route, preferring a plain file path over a SAF document URI, and returns
 * whether that delete reported success.
 */
package com.jalranor.powtv_mobile.data.recording

import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import java.io.File
import kotlinx.coroutines.CoroutineScope

/** Deletes a recording by file path or SAF URI; any failure yields false. */
internal class DeleteRecordingTask(
    private val file: RecordingRepository.RecordingFile,
    private val repository: RecordingRepository,
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        return runCatching {
            val filePath = file.filePath
            val safUri = file.safUri
            when {
                // When both fields are set, only the path is used and the SAF URI is ignored.
                filePath != null -> File(filePath).delete()
                safUri != null -> {
                    val doc = DocumentFile.fromSingleUri(
                        repository.context,
                        Uri.parse(safUri),
                    )
                    // A null DocumentFile short-circuits to null, which the == true check turns
                    // into false.
                    doc?.delete() == true
                }
                else -> false
            }
        }.getOrElse { false }
    }
}
