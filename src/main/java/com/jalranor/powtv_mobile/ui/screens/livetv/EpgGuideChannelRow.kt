/*
 * Draws one channel's row of the EPG guide for a given list index: a fixed-width clickable logo
 * pane and a horizontally scrolling strip of that channel's programmes. Programmes come from the
 * view model and are fetched again when the channel or the observed EPG map changes. They are then
 * trimmed to a time window that depends on whether the channel has an archive. The strip opens on
 * the programme airing at now, or else on the last one that has already started.
 */
package com.jalranor.powtv_mobile.ui.screens.livetv

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.model.EpgProgram
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.viewmodel.LiveTvViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * This holds what each row needs so a lazy list can invoke it per index. now is a single
 * millisecond timestamp shared by the cutoff, the scroll target and the programme cells.
 */
internal class EpgGuideChannelRow(
    private val items: List<PlaylistItem>,
    private val epgData: State<Map<String, List<EpgProgram>>>,
    private val viewModel: LiveTvViewModel,
    private val now: Long,
    private val channelColumnWidth: Dp,
    private val onChannelClick: (PlaylistItem) -> Unit,
    private val context: Context,
    private val scope: CoroutineScope,
    private val onProgramClick: (PlaylistItem, EpgProgram) -> Unit
) {
    /**
     * index must be a valid position in items, because items[index] throws otherwise.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val item = this@EpgGuideChannelRow.items[index]

        // Reading epgData through the delegate subscribes this composable to it, so an EPG update
        // recomposes the row.
        val epgDataMap by this@EpgGuideChannelRow.epgData
        // The map is a remember key, so new EPG data makes getProgramsForChannel run again instead
        // of reusing the cached list.
        val programs = remember(item, epgDataMap) { this@EpgGuideChannelRow.viewModel.getProgramsForChannel(item) }

        // Archive channels keep programs of the whole archive period, others only the last hour
        val visibleCutoffTime =
            if (item.tvArchive == 1) {
                // A missing duration defaults to 1 day, and zero or negative values also become 1.
                // For example, 3 days gives a cutoff of now minus 259,200,000 ms.
                val days = item.tvArchiveDuration ?: 1
                val safeDays = if (days > 0) days else 1
                this@EpgGuideChannelRow.now - (safeDays.toLong() * 24L * 3600L * 1000L)
            } else {
                // Non-archive channels keep only programmes that end within the last hour
                // (3,600,000 ms).
                this@EpgGuideChannelRow.now - 3600000L
            }

        // A programme stays only if it ends strictly after the cutoff, so one ending exactly at
        // the cutoff is dropped.
        val filteredPrograms = programs.filter { it.stop > visibleCutoffTime }

        val scrollTarget = remember(filteredPrograms) {
            // This prefers the programme with start <= now < stop. With programmes 8–9 and 10–11
            // and now at 9:30, none is on air, so the last one that has started gives index 0. If
            // all programmes start in the future, the index is also 0.
            val currentIndex = filteredPrograms.indexOfFirst { this@EpgGuideChannelRow.now < it.stop && it.start <= this@EpgGuideChannelRow.now }
            if (currentIndex >= 0) {
                currentIndex
            } else {
                filteredPrograms.indexOfLast { it.start <= this@EpgGuideChannelRow.now }.coerceAtLeast(0)
            }
        }

        // The initial index is applied only when the state is first created, so a later change to
        // scrollTarget does not scroll the strip.
        val rowState = rememberLazyListState(initialFirstVisibleItemIndex = scrollTarget)

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(80.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Channel Logo (Left Pane)
            Box(
                modifier = Modifier
                    .width(this@EpgGuideChannelRow.channelColumnWidth)
                    .fillMaxHeight()
                    .background(MaterialTheme.colorScheme.surface)
                    .clickable { this@EpgGuideChannelRow.onChannelClick(item) }
                    .padding(8.dp),
                contentAlignment = Alignment.Center
            ) {
                ChannelLogo(item = item, modifier = Modifier.fillMaxSize(), fallbackSize = 15.sp)

                // The replay badge is overlaid on the logo's top-start corner only when tvArchive
                // is 1.
                if (item.tvArchive == 1) {
                    Icon(
                        imageVector = Icons.Default.History,
                        contentDescription = stringResource(R.string.replay),
                        modifier = Modifier
                            .align(Alignment.TopStart)
                            .size(16.dp),
                        tint = MaterialTheme.colorScheme.primary
                    )
                }
            }

            // Programs (Right Pane)
            if (filteredPrograms.isNotEmpty()) {
                // The EpgChannelRowContent passed as the LazyRow content is remembered against
                // every value it captures. It is rebuilt only when one of those values changes.
                LazyRow(
                    modifier = Modifier.fillMaxSize(),
                    state = rowState,
                            content = remember(
                                filteredPrograms,
                                this@EpgGuideChannelRow.now,
                                item,
                                this@EpgGuideChannelRow.context,
                                this@EpgGuideChannelRow.scope,
                                this@EpgGuideChannelRow.viewModel,
                                this@EpgGuideChannelRow.onProgramClick
                            ) {
                                EpgChannelRowContent(
                                    channelPrograms = filteredPrograms,
                                    now = this@EpgGuideChannelRow.now,
                                    channel = item,
                                    context = this@EpgGuideChannelRow.context,
                                    scope = this@EpgGuideChannelRow.scope,
                                    viewModel = this@EpgGuideChannelRow.viewModel,
                                    onProgramClick = this@EpgGuideChannelRow.onProgramClick
                                )
                            }                )
            } else {
                // This placeholder shows when no programme passes the cutoff, including when the
                // channel has no EPG entries at all.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(8.dp),
                    contentAlignment = Alignment.CenterStart
                ) {
                    Text(
                        text = stringResource(R.string.no_program),
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
        // The divider comes after the Row, so it is emitted under every channel row, including the
        // last one.
        HorizontalDivider(color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.1f))
    }
}
