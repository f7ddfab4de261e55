package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.Profile
import kotlinx.coroutines.flow.first

// Suspends until the profiles flow delivers its first emission.
internal suspend fun SplashViewModel.firstProfiles(): List<Profile> = sessionRepository.profiles.first()
