/*
 * Flips one category's lock by sending the view model the inverse of the locked flag captured at
 * construction.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import com.jalranor.powtv_mobile.ui.viewmodel.SettingsViewModel

class CategoryLockToggle(
    private val viewModel: SettingsViewModel,
    private val item: SettingsViewModel.CategoryManageUi,
    private val locked: Boolean,
) : () -> Unit {
    override fun invoke() {
        viewModel.setCategoryLocked(item.name, !locked)
    }
}
