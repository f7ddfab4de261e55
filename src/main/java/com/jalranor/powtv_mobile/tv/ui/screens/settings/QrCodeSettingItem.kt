/*
 * Renders the QR-code settings row, whose click flips the shared showQrCode flag, and wires the
 * row into D-pad focus. The row registers qrToggleFocusRequester so other code can move focus to
 * it. It installs a QrPanelKeyHandler as a preview handler, which sees key events before the row's
 * own handling and can consume them.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.res.stringResource

import com.jalranor.powtv_mobile.tv.R

// QR-code toggle. D-pad DOWN from it focuses the QR panel while the code is shown.
internal class QrCodeSettingItem(
    private val qrToggleFocusRequester: FocusRequester,
    private val showQrCode: MutableState<Boolean>,
    private val qrPanelFocusRequester: FocusRequester,
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        with(scope) {
            SettingsActionItem(
                title = stringResource(id = R.string.add_playlist_qr),
                subtitle = stringResource(id = R.string.scan_to_add_quickly),
                icon = Icons.Default.QrCode,
                onClick = remember { { showQrCode.value = !showQrCode.value } },
                modifier = Modifier
                    .focusRequester(qrToggleFocusRequester)
                    .onPreviewKeyEvent(
                        onPreviewKeyEvent = remember(scope) {
                            QrPanelKeyHandler(
                                scope = scope,
                                showQrCode = showQrCode,
                                qrPanelFocusRequester = qrPanelFocusRequester,
                            )
                        },
                    ),
            )
        }
    }
}
