/*
 * Renders a settings row whose click first empties Coil's in-memory image cache and then calls
 * SettingsViewModel.clearCache. The context and view model are fixed at construction and passed
 * into the remembered click handler.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import coil.Coil
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.ui.viewmodel.SettingsViewModel

internal class TvSettingsClearCacheItem(
    private val context: Context,
    private val viewModel: SettingsViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        with(scope) {
            // The click lambda is remembered with scope, view model and context as keys, so it is
            // rebuilt only when one of those changes.
            SettingsActionItem(
                title = stringResource(R.string.clear_cache),
                subtitle = stringResource(R.string.clear_cache_full_desc),
                icon = Icons.Default.Delete,
                onClick =
                    remember(scope, viewModel, context) {
                        {
                            // Failures while clearing the in-memory image cache are ignored
                            runCatching { Coil.imageLoader(context).memoryCache?.clear() }
                            // This runs whatever happens above, because runCatching swallows any
                            // exception from clearing Coil's memory cache.
                            viewModel.clearCache()
                        }
                    },
                subtitleMaxLines = 2,
            )
        }
    }
}
