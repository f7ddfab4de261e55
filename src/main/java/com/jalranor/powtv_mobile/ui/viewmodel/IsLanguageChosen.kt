/*
 * Suspends until the language-chosen settings flow emits, then returns that first value and stops
 * collecting.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import kotlinx.coroutines.flow.first

internal suspend fun SplashViewModel.isLanguageChosen() = settingsRepository.languageChosen().first()
