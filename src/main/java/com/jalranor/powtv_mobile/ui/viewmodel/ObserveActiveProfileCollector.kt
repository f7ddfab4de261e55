package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.Profile
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveActiveProfileCollector(
    private val model: HomeViewModel
) : FlowCollector<Profile?> {
    override suspend fun emit(profile: Profile?) {
        with(model) {
            _activeProfile.value = profile
            val profileId = profile?.id
            // This is false on the first profile, when lastMatchedProfileId is still null, so
            // nothing is cleared then.
            val profileChanged = profileId != null && lastMatchedProfileId != null && profileId != lastMatchedProfileId
            // Profile switch: clear trending lists and in-memory caches so the UI
            // doesn't show the previous profile's lists.
            if (profileChanged) {
                _tmdbTrendingMovies.value = emptyList()
                _tmdbTrendingSeries.value = emptyList()
                cacheTrending = null
                cacheFeatured = null
                cacheSeries = null
                cacheFeaturedTv = null
            }
            // Runs after the caches are nulled but before the featured and recent lists are
            // cleared.
            loadHeroCache(profileId)
            if (profileChanged) {
                _tmdbFeaturedMovies.value = emptyList()
                _tmdbFeaturedSeries.value = emptyList()
                _recentMovies.value = emptyList()
                _recentSeries.value = emptyList()
                _recentChannels.value = emptyList()
                _continueWatching.value = emptyList()
                _favorites.value = emptyList()
            }
            // Load hidden categories for this profile
            hiddenJob?.cancel()
            // Cancelling first leaves only one hidden-category observer running.
            hiddenJob = observeHidden(profileId)
            // Rematch TMDB only when the profile differs from the last matched one.
            if (profileId != null && profileId != lastMatchedProfileId) {
                // Refresh the active profile before rematching.
                if (profile != null) refreshActiveProfileIfNeeded(profile)
                if (rawTrending.isNotEmpty() || rawTrendingTv.isNotEmpty() ||
                    rawFeatured.isNotEmpty() || rawFeaturedTv.isNotEmpty()) {
                    rematchTmdb(profileId)
                }
                // This is set even when rematching is skipped, so later emissions for the same
                // profile do nothing here.
                lastMatchedProfileId = profileId
            }
        }
    }
}
