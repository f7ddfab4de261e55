package com.jalranor.powtv_mobile.ui.viewmodel

internal suspend fun HomeViewModel.loadTrendingSeries(currentProfileId: String?) {
    var slice = matchSeriesSlice(rawTrendingTv, currentProfileId, FULL_LIMIT)
    if (slice.isEmpty()) {
        slice = matchSeriesSlice(rawFeaturedTv, currentProfileId, FULL_LIMIT)
    }
    // Top up to at least 10 items with featured series not yet in the list
    if (slice.size < 10) {
        val more = matchSeriesSlice(rawFeaturedTv, currentProfileId, FULL_LIMIT)
        // Every featured item with an unseen localId is kept, not just enough to reach 10: 4
        // trending, 12 featured and 3 shared gives 13.
        slice = slice + more.filter { extra -> slice.none { it.localId == extra.localId } }
    }
    _tmdbTrendingSeries.value = slice
    cacheSeries = MatchCache(slice, currentProfileId, System.currentTimeMillis(), currentLang)
}
