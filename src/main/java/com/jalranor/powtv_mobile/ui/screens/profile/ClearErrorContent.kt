/*
 * Renders a close button whose tap asks the shared view model to clear its current error; the
 * class instance is itself the composable content.
 */
package com.jalranor.powtv_mobile.ui.screens.profile

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.ui.viewmodel.WhoIsWatchingViewModel

/** Contenu d'action « Fermer » d'erreur. */
private class ClearErrorContent(private val viewModel: WhoIsWatchingViewModel) : @Composable () -> Unit {
    private fun clearErrorAction() = viewModel.clearError()

    @Composable
    override fun invoke() {
        // A tap calls clearError on the view model, which was captured at construction.
        BoutonPlein(stringResource(R.string.close), { clearErrorAction() })
    }
}
