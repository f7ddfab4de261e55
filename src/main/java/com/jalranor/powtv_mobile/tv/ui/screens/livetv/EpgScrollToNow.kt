/*
 * Jumps the EPG list to the current programme's index and does nothing when there are no rows.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.foundation.lazy.LazyListState
import com.jalranor.powtv_mobile.data.model.EpgProgram

internal class EpgScrollToNow(private val rows: List<EpgProgram>, private val epgListState: LazyListState, private val nowIndex: Int)
  {
    suspend operator fun invoke() {
        if (rows.isEmpty()) return
        // Any failure of the scroll is swallowed.
        runCatching { epgListState.scrollToItem(nowIndex) }
    }
  }
