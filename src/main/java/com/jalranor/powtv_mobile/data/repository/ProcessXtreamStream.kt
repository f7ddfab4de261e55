/*
 * Turns one Xtream stream record into a PlaylistItem and hands it to the differential writer. The
 * counters, flags and timestamps are Ref holders owned by the caller, so their values carry over
 * from one row of a listing to the next. Per-row work is limited to counting, while callbacks and
 * progress wait for a write that flushes a batch.
 */
package com.jalranor.powtv_mobile.data.repository

import android.os.SystemClock
import com.jalranor.powtv_mobile.data.model.ImportProgress
import com.jalranor.powtv_mobile.data.model.ImportStage
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.model.XtreamStream
import kotlin.jvm.internal.Ref

/** Map, validate and add a single Xtream stream row into the differential writer.
 * Emits throttled progress (<= once per 750 ms) reflecting items parsed and stream
 * bytes consumed (when totalBytes is known) or estimated fraction. */
internal suspend fun PlaylistSyncManager.processXtreamStream(
    stream: XtreamStream, skippedCount: Ref.IntRef, streamType: StreamType, base: String,
    username: String, pass: String, profileId: String, writer: PlaylistSyncManager.DifferentialWriter,
    parsedCount: Ref.IntRef, firstBatchEmitted: Ref.BooleanRef, onFirstBatchCommitted: (() -> Unit)?,
    lastEmitMs: Ref.LongRef, onProgress: ((ImportProgress) -> Unit)?, progressLabel: String,
    totalBytes: Long?, progressStart: Float, progressEnd: Float,
    categoryNameById: Map<String, String>, bytesRead: Ref.LongRef
) {
    // Rows without a positive id or a non-blank name are counted as skipped before any mapping.
    if (stream.streamId <= 0 || stream.name.isBlank()) {
        skippedCount.element += 1
        return
    }
    // A category id found in the lookup wins; an unknown or null id falls back to the row's own
    // categoryName.
    val resolvedCategoryName = stream.categoryId?.let { categoryNameById[it] } ?: stream.categoryName
    val parsedType = inferXtreamType(stream, streamType)
    // Series get an empty URL, live rows use .ts, and movies use the row's extension or mp4, for
    // example base/movie/user/pass/42.mkv.
    val candidateStreamUrl = when (parsedType) {
        StreamType.LIVE -> "$base/live/$username/$pass/${stream.streamId}.ts"
        StreamType.MOVIE -> "$base/movie/$username/$pass/${stream.streamId}.${stream.containerExtension ?: "mp4"}"
        StreamType.SERIES -> ""
    }
    val streamUrl = stream.directSource?.takeIf { it.isNotBlank() } ?: candidateStreamUrl
    // A numeric added value is used when present; only live rows fall back to num, and other types
    // get null.
    val itemDateAdded = stream.added?.toLongOrNull() ?: (if (parsedType == StreamType.LIVE) stream.num?.toLong() else null)
    val outcome = writer.add(PlaylistItem(
        name = stream.name, streamUrl = streamUrl, logoUrl = stream.streamIcon,
        backdropUrl = stream.backdropPath?.firstOrNull(), groupTitle = resolvedCategoryName ?: stream.categoryName,
        streamType = parsedType, id = stream.streamId.toString(), rating = stream.rating5Based,
        added = itemDateAdded, categoryId = stream.categoryId, plot = stream.plot, cast = stream.cast,
        director = stream.director, genre = stream.genre, releaseDate = stream.releaseDate,
        profileId = profileId, tvArchive = stream.tvArchive ?: 0,
        tvArchiveDuration = stream.tvArchiveDuration ?: 0, xtreamServer = base
    ))
    if (!outcome.accepted) {
        skippedCount.element += 1
        return
    }
    parsedCount.element += 1
    if (outcome.flushed) {
        if (!firstBatchEmitted.element) {
            firstBatchEmitted.element = true
            onFirstBatchCommitted?.invoke()
        }
        val now = SystemClock.elapsedRealtime()
        // lastEmitMs advances even when onProgress is null, so the 750 ms window is kept either
        // way.
        if (now - lastEmitMs.element >= 750L) {
            lastEmitMs.element = now
            if (onProgress != null) {
                val frac = if (totalBytes != null) {
                    // For example, with 500 of 1000 bytes read and a range of 0.2 to 0.6, this
                    // gives 0.2 + 0.4 × 0.5 = 0.4.
                    val inner = coerceIn01(bytesRead.element.toFloat() / totalBytes)
                    coerceIn01(progressStart + (progressEnd - progressStart) * inner)
                } else {
                    PlaylistSyncManager.estimatedFraction(parsedCount.element, progressStart, progressEnd)
                }
                onProgress(ImportProgress("Import $progressLabel… ${parsedCount.element}", frac, ImportStage.IMPORTING, kind = streamType, count = parsedCount.element))
            }
        }
    }
}
