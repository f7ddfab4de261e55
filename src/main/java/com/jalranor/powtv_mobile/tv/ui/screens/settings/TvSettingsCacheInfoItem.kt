/*
 * Renders a read-only settings row that shows free and total storage from a CacheInfo state. While
 * that state is still null, the row shows a computing message instead.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SdStorage
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.ui.viewmodel.CacheInfo

internal class TvSettingsCacheInfoItem(
    private val cacheInfo: State<CacheInfo?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Reading the State during composition makes this row recompose when the value arrives or
        // changes. The local copy lets the null check smart-cast.
        val info = cacheInfo.value
        with(scope) {
            SettingsActionItem(
                title = stringResource(R.string.storage_free),
                subtitle =
                    if (info == null) {
                        // Null means the figures are not known yet, so the placeholder text is
                        // shown instead of sizes.
                        stringResource(R.string.cache_computing)
                    } else {
                        // Free bytes fill the first format argument and total bytes the second,
                        // and each goes through formatBytes first.
                        stringResource(
                            R.string.storage_free_desc,
                            info.freeBytes.formatBytes(),
                            info.totalBytes.formatBytes(),
                        )
                    },
                icon = Icons.Default.SdStorage,
                onClick = remember { {} },
                type = TypeReglage.INFO,
            )
        }
    }
}
