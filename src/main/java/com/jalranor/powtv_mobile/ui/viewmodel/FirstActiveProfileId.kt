package com.jalranor.powtv_mobile.ui.viewmodel

import kotlinx.coroutines.flow.first

// Suspends until the active profile id flow delivers its first emission.
internal suspend fun SplashViewModel.firstActiveProfileId(): String? = sessionRepository.activeProfileId.first()
