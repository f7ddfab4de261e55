/*
 * Renders the cache-size row of the TV settings list as an info-type action item. Because `invoke`
 * reads the `cacheInfo` State, the row recomposes whenever that state changes. Clicking the row
 * asks the view model to recompute the cache info.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Storage
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.ui.viewmodel.CacheInfo
import com.jalranor.powtv_mobile.ui.viewmodel.SettingsViewModel

/**
 * Taille du cache ; un clic la recalcule via [SettingsViewModel.refreshCacheInfo].
 */
internal class TvSettingsCacheItem(
        private val viewModel: SettingsViewModel,
        private val cacheInfo: State<CacheInfo?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        scope.apply {
            // Null-safe chain: if either `cacheInfo` or its `cacheBytes` is null, `cache` is null
            // and the computing message below is shown instead of a size.
            val cache = cacheInfo.value?.cacheBytes?.formatBytes()
            val sizeText = cache ?: stringResource(R.string.cache_computing)
            // The click lambda is remembered with `viewModel` as its key, so recompositions reuse
            // one lambda instance until the view model itself changes.
            SettingsActionItem(
                    title = stringResource(R.string.cache_size),
                    subtitle = stringResource(R.string.cache_size_desc, sizeText),
                    icon = Icons.Default.Storage,
                    onClick = remember(viewModel) { { viewModel.refreshCacheInfo() } },
                    type = TypeReglage.INFO
            )
        }
    }
}
