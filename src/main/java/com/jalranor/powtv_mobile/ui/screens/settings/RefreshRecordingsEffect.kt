/*
 * Asks the settings view model to reload its recordings list.
 */
package com.jalranor.powtv_mobile.ui.screens.settings

import com.jalranor.powtv_mobile.ui.viewmodel.SettingsViewModel

internal fun refreshRecordingsEffect(vm: SettingsViewModel) {
    vm.refreshRecordings()
}
