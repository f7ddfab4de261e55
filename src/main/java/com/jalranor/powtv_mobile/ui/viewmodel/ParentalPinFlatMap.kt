package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.Profile
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/** Switches to the parental PIN flow of the active profile and emits all its values into the collector. */
class ParentalPinFlatMap(private val viewModel: SettingsViewModel) {
    suspend operator fun invoke(collector: FlowCollector<String?>, profile: Profile?) {
        // This suspends until the repository flow completes. A null profile requests the PIN with
        // a null ID.
        collector.emitAll(viewModel.settingsRepository.parentalPin(profile?.id))
    }
}
