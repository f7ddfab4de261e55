/*
 * Returns the first value the repository's session flow emits, suspending until one arrives.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import kotlinx.coroutines.flow.first

internal suspend fun SplashViewModel.loadSavedSession() = sessionRepository.session.first()
