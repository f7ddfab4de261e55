package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.epg.EpgSyncWorker

import kotlinx.coroutines.delay

suspend fun preloadTmdbProfile(model: HomeViewModel, currentProfileId: String) {
    // The result is not used; the warm-cache check runs before the preload either way.
    model.repository.hasUsableWarmCache(currentProfileId)
    // Waits 500 ms after the warm-cache check; the preload and EPG enqueue always follow it.
    delay(500)
    model.repository.preloadCategoriesAndFirstPage(currentProfileId, false, false)
    EpgSyncWorker.enqueue(
        model.context, currentProfileId
    )
}
