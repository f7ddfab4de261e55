/*
 * Builds one channel's row of programme cards as a function over a LazyListScope, so it can stand
 * in for a LazyRow content lambda. Each call drops duplicate programmes, then emits one item per
 * remaining programme. Each card's width comes from its duration, and the fixed timestamp now
 * classes it as current, past or future. Keys and content types index into the same deduplicated
 * list, so they stay aligned with the items.
 */
package com.jalranor.powtv_mobile.ui.screens.livetv

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.model.EpgProgram
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.viewmodel.LiveTvViewModel
import kotlinx.coroutines.CoroutineScope

internal class EpgChannelRowContent(
    private val channelPrograms: List<EpgProgram>,
    private val now: Long,
    private val channel: PlaylistItem,
    private val context: Context,
    private val scope: CoroutineScope,
    private val viewModel: LiveTvViewModel,
    private val onProgramClick: (PlaylistItem, EpgProgram) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        // Keep only the first program per channel and start time
        val channelIdTime = HashSet<String>()
        // HashSet.add returns false for a string already seen, so a second programme with
        // channelId 5 and start 1000 ("5-1000") is dropped, while list order is kept.
        val distinctPrograms = channelPrograms.filter { channelIdTime.add("${it.channelId}-${it.start}") }

        // The count, key and content type all read distinctPrograms, so index i means the same
        // programme in each.
        lazyRow.items(
            count = distinctPrograms.size,
            key = EpgChannelRowKey(EpgGuideProgramKey as (Any) -> Any, distinctPrograms),
            contentType = EpgChannelRowContentType(EpgChannelRowNullKey, distinctPrograms),
        ) { index ->
            val program = distinctPrograms[index]
            // 200 dp per hour, never narrower than 60 dp
            val widthDp = (((program.stop - program.start) / 3_600_000f) * 200).dp.coerceAtLeast(60.dp)
            // The interval is half-open: a programme whose stop equals now counts as past, not
            // current.
            val isCurrent = program.start <= now && now < program.stop
            val isPast = program.stop <= now
            val canReplay = isPast && channel.tvArchive == 1

            // A replayable program starts its replay once its URL is known; a past one without
            // archive only says so; the current and future ones go to onProgramClick.
            val stableOnClick: () -> Unit =
                remember(channel, isCurrent, isPast, program, onProgramClick, viewModel, context, scope, canReplay) {
                    EpgGuideProgramAction(canReplay, context, scope, isPast, channel, isCurrent, onProgramClick, program, viewModel)
                }

            // Only the current programme gets a record action; all others pass null.
            val onRecord = if (isCurrent) {
                remember(channel, context, viewModel) {
                    {
                        viewModel.startRecording(channel)
                        Toast.makeText(
                            context,
                            context.getString(R.string.record_started) + " : " + channel.name,
                            Toast.LENGTH_SHORT,
                        ).show()
                    }
                }
            } else {
                null
            }
            EpgProgramCard(
                program = program,
                widthDp = widthDp,
                isCurrent = isCurrent,
                canReplay = canReplay,
                onClick = stableOnClick,
                onRecord = onRecord,
            )
        }
    }
}
