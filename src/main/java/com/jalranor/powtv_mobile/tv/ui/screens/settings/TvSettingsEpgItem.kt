/*
 * Renders the programme-guide (EPG) status row. Because `invoke` reads the `epgStatus` State, the
 * row recomposes when that status changes. The subtitle shows either an empty-status message or
 * the program count, the number of channels with EPG data and the last update time. Clicking the
 * row calls `refreshEpg`.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.jalranor.powtv_mobile.core.R as CoreR
import com.jalranor.powtv_mobile.data.epg.EpgRepository
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.ui.viewmodel.SettingsViewModel
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * État du programme (EPG) et son action de rafraîchissement.
 */
internal class TvSettingsEpgItem(
        private val viewModel: SettingsViewModel,
        private val epgStatus: State<EpgRepository.EpgStatus?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        scope.apply {
            val status = epgStatus.value
            // The formatter is remembered, so it is built once per composition slot using the
            // locale in effect at that time. An update at 14:07 on 5 March formats as "05/03
            // 14:07".
            val fmt = remember { SimpleDateFormat("dd/MM HH:mm", Locale.getDefault()) }
            // A missing status and a status with zero programs both show the empty message; the
            // channel count and date are then not shown at all.
            val subtitle =
                    if (status == null || status.programs == 0) {
                        stringResource(CoreR.string.epg_status_empty)
                    } else {
                        // The integer formatter uses the default locale's grouping, so 12345 may
                        // appear as "12,345" or "12 345" depending on the device.
                        val f = NumberFormat.getIntegerInstance()
                        // `updatedAt` is read as epoch milliseconds by `Date`. When it is null, a
                        // dash is shown in place of the date.
                        stringResource(
                                R.string.settings_epg_desc,
                                f.format(status.programs),
                                f.format(status.channelsWithEpg),
                                status.updatedAt?.let { fmt.format(Date(it)) }
                                        ?: "—"
                        )
                    }
            // The refresh lambda is remembered with `viewModel` as its key, like the other
            // settings rows.
            SettingsActionItem(
                    title = stringResource(CoreR.string.epg_status),
                    subtitle = subtitle,
                    icon = Icons.Default.DateRange,
                    description = stringResource(R.string.settings_epg_help),
                    onClick = remember(viewModel) { { viewModel.refreshEpg() } }
            )
        }
    }
}
