package com.jalranor.powtv_mobile.ui.viewmodel

import kotlinx.coroutines.flow.first

// Suspends until the first-launch-prompt flow delivers its first emission.
internal suspend fun SplashViewModel.firstLaunchPromptDone(): Boolean =
    settingsRepository.firstLaunchPromptDone().first()
