/*
 * Renders the Trakt account row. The subtitle shows the connected user name, or a not-connected
 * message when traktUser is null. A click either records "trakt" in disconnectTarget or starts the
 * connect flow and raises showTraktDialog. That State and MutableState is shared with the caller,
 * which observes it.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Link
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.ui.viewmodel.SettingsViewModel

/**
 * contentFirstFocus must hold a key equal to strConnections, because getValue throws
 * NoSuchElementException when the key is missing.
 */
internal class TvSettingsTraktItem(
    private val contentFirstFocus: Map<String, FocusRequester>,
    private val strConnections: String,
    private val traktUser: State<String?>,
    private val viewModel: SettingsViewModel,
    private val disconnectTarget: MutableState<String>,
    private val showTraktDialog: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // This snapshot drives only the subtitle. The click handler re-reads traktUser.value when
        // invoked, so the remembered lambda acts on the current user without being rebuilt.
        val traktUserValue = traktUser.value
        with(scope) {
            SettingsActionItem(
                title = stringResource(R.string.trakt),
                subtitle =
                    if (traktUserValue == null) {
                        stringResource(R.string.not_connected)
                    } else {
                        stringResource(R.string.connected_as, traktUserValue)
                    },
                icon = Icons.Default.Link,
                onClick =
                    remember(traktUser, viewModel) {
                        {
                            // Connected: ask to disconnect; otherwise start the connect flow
                            if (traktUser.value != null) {
                                // This only records which account to disconnect in the caller's
                                // shared state. Nothing is disconnected here.
                                disconnectTarget.value = "trakt"
                            } else {
                                // The connect flow is requested before the dialog flag is set, so
                                // the request is already made when the dialog state turns true.
                                viewModel.startTraktConnect()
                                showTraktDialog.value = true
                            }
                        }
                    },
                modifier = Modifier.focusRequester(contentFirstFocus.getValue(strConnections)),
            )
        }
    }
}
