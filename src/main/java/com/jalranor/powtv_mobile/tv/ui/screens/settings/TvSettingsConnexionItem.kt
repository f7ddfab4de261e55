/*
 * Renders the connection-test row. It collects the view model's `testConnexion` state and maps
 * each state (idle, running, reachable, or unreachable with a cause) to a subtitle string.
 * Clicking the row starts a test through `testerConnexion`, and the outcome reaches the subtitle
 * through that same collected state. The row is accented only while the state is `Injoignable`.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NetworkCheck
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.ui.viewmodel.SettingsViewModel

/** Bouton de test de joignabilité ; le résultat s'affiche en sous-titre. */
internal class TvSettingsConnexionItem(private val viewModel: SettingsViewModel) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        scope.apply {
            // `collectAsState` with no initial value is only available on a StateFlow, so the
            // flow's current value is used for the first frame.
            val connexion by viewModel.testConnexion.collectAsState()
            // The delegated value is read once into a plain local, so the subtitle mapping and the
            // accent check below both see the same state.
            val testConnexion = connexion
            // This `when` is used as an expression and has no `else`, so it must cover every
            // `TestConnexion` case. Adding a new case breaks compilation until a string is mapped
            // for it. For a reachable result, `millis` is passed as an Int format argument, e.g.
            // 142 fills the OK message with 142.
            val subtitle =
                    when (val c = testConnexion) {
                        SettingsViewModel.TestConnexion.Inactif ->
                                stringResource(R.string.conn_test_idle)
                        SettingsViewModel.TestConnexion.EnCours ->
                                stringResource(R.string.conn_test_running)
                        is SettingsViewModel.TestConnexion.Joignable ->
                                stringResource(R.string.conn_test_ok, c.millis.toInt())
                        is SettingsViewModel.TestConnexion.Injoignable ->
                                stringResource(
                                        when (c.cause) {
                                            // Each failure cause picks its own string resource.
                                            // This inner `when` is also exhaustive over `Cause`,
                                            // so a new cause must be mapped here.
                                            SettingsViewModel.TestConnexion.Cause
                                                    .AUCUNE_SOURCE ->
                                                    R.string.conn_test_no_source
                                            SettingsViewModel.TestConnexion.Cause.DNS ->
                                                    R.string.conn_test_dns
                                            SettingsViewModel.TestConnexion.Cause
                                                    .DELAI ->
                                                    R.string.conn_test_timeout
                                            SettingsViewModel.TestConnexion.Cause
                                                    .REFUSE ->
                                                    R.string.conn_test_refused
                                            SettingsViewModel.TestConnexion.Cause
                                                    .AUTRE -> R.string.conn_test_failed
                                        }
                                )
                    }
            // `accent` is true only for the unreachable state, so idle, running and successful
            // results are drawn normally.
            SettingsActionItem(
                    title = stringResource(R.string.conn_test),
                    subtitle = subtitle,
                    icon = Icons.Default.NetworkCheck,
                    accent = testConnexion is SettingsViewModel.TestConnexion.Injoignable,
                    description = stringResource(R.string.conn_test_help),
                    onClick = remember(viewModel) { { viewModel.testerConnexion() } }
            )
        }
    }
}
