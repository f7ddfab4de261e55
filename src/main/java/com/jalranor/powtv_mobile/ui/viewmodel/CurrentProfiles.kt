package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.Profile
import kotlinx.coroutines.flow.first

// Snapshot of all profiles.
internal suspend fun SplashViewModel.currentProfiles(): List<Profile> =
    sessionRepository.profiles.first()
