package com.jalranor.powtv_mobile.ui.viewmodel

import kotlinx.coroutines.withTimeout

internal suspend fun SplashViewModel.checkDeviceStatus(): String {
    val deviceTimeoutMs = 15_000L
    val sessionTimeoutMs = 10_000L
    // Best-effort steps: failures and results are ignored
    runCatching { withTimeout(deviceTimeoutMs) { deviceRepository.registerDevice() } }

    runCatching { withTimeout(deviceTimeoutMs) { authRepository.recoverDeviceKeyFromAccount() } }

    runCatching { withTimeout(sessionTimeoutMs) { authRepository.refreshSessionIfNeeded() } }
    // A timeout is caught as a failure too, so the cached status is returned.
    val licenseOutcome = runCatching { withTimeout(deviceTimeoutMs) { deviceRepository.checkLicense() } }
    // Fall back to the last known license status when the check fails
    if (licenseOutcome.exceptionOrNull() != null) return deviceRepository.licenseStatus.value

    // Never throws here, because the failure case already returned above.
    return licenseOutcome.getOrThrow()
}
