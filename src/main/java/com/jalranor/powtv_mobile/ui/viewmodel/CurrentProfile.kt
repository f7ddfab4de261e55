package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.Profile
import kotlinx.coroutines.flow.first

// Snapshot of the active profile.
internal suspend fun SplashViewModel.currentProfile(): Profile? =
    sessionRepository.activeProfile.first()
