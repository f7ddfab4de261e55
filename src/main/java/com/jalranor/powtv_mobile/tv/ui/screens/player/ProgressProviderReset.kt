/*
 * Clears the shared GlobalPlayerViewModel's progressProvider when the effect leaves composition;
 * null is written unconditionally, whatever value the property holds at that moment.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel

/**
 * Resets the GlobalPlayerViewModel.progressProvider on composable dispose.
 */
class ProgressProviderReset(private val viewModel: GlobalPlayerViewModel) : DisposableEffectResult {
    override fun dispose() {
        viewModel.progressProvider = null
    }
}
