/*
 * Renders the guide-tab switch row inside a lazy settings list and sends toggles to
 * SettingsViewModel. The row reads the current flag from a Compose State, so its subtitle and
 * switch follow whatever value that State holds at composition.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ViewTimeline
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.jalranor.powtv_mobile.ui.viewmodel.SettingsViewModel

// Guide tab visibility toggle.
internal class GuideTabSettingItem(
    private val viewModel: SettingsViewModel,
    private val guideTabEnabled: androidx.compose.runtime.State<Boolean>,
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        with(scope) {
            val guideTabSetting = stringResource(
                id = com.jalranor.powtv_mobile.core.R.string.guide_tab_setting,
            )
            SettingsActionItem(
                title = guideTabSetting,
                subtitle = stringResource(
                    id = if (guideTabEnabled.value) {
                        com.jalranor.powtv_mobile.core.R.string.guide_tab_setting_desc
                    } else {
                        com.jalranor.powtv_mobile.core.R.string.disabled
                    },
                ),
                icon = Icons.Default.ViewTimeline,
                type = TypeReglage.INTERRUPTEUR,
                checked = guideTabEnabled.value,
                onClick = remember(viewModel, guideTabEnabled) {
                    { viewModel.toggleGuideTab(!guideTabEnabled.value) }
                },
            )
        }
    }
}
