/*
 * Renders a switch-style settings row for the sidebar. Its subtitle and checked mark follow the
 * shared sidebarExpand state. A click asks the view model to store the opposite value. The row
 * never changes its own state; it redraws only when sidebarExpand changes.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.ui.viewmodel.SettingsViewModel

internal class TvSettingsSidebarItem(
    private val viewModel: SettingsViewModel,
    private val sidebarExpand: State<Boolean>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        val isExpanded = sidebarExpand.value
        SettingsActionItem(
            title = stringResource(R.string.sidebar_action),
            subtitle = if (isExpanded) stringResource(R.string.sidebar_action_expand) else stringResource(R.string.sidebar_action_collapsed),
            icon = Icons.Default.Menu,
            onClick = remember(viewModel, sidebarExpand) { { viewModel.setSidebarExpand(!sidebarExpand.value) } },
            type = TypeReglage.INTERRUPTEUR,
            checked = isExpanded
        )
    }
}
