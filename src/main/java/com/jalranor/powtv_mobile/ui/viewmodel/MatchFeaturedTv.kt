/*
 * Matches raw featured TV against series, publishes the result, and caches it with profile, time
 * and language.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

suspend fun matchFeaturedTv(model: HomeViewModel, currentProfileId: String?) {
    val tv = model.matchSeriesSlice(model.rawFeaturedTv, currentProfileId, model.FULL_LIMIT)
    model._tmdbFeaturedSeries.value = tv
    model.cacheFeaturedTv = MatchCache(tv, currentProfileId, System.currentTimeMillis(), model.currentLang)
}
