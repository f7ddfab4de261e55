/*
 * Binds one category's name to the shared toggle handler, so a row's switch only has to report the
 * new visibility.
 */
package com.jalranor.powtv_mobile.ui.screens.settings

internal class CategoryRowToggleListener(
    private val onToggle: (String, Boolean) -> Unit,
    private val item: CategoryVisibilityUi,
) : (Boolean) -> Unit {
    override fun invoke(visible: Boolean) {
        onToggle(this.item.name, visible)
    }
}
