/*
 * Syncs profiles with the remote and returns true whenever that call returns.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

internal suspend fun WhoIsWatchingViewModel.synchronise(): Boolean {
    userProfileRepository.syncWithRemote()
    return true
}
