/*
 * Saves matched movies as JSON, tagged with the profile id and language suffix, into the view
 * model's cache file for that profile.
 */
package com.jalranor.powtv_mobile.ui.screens.movies

import android.util.Log
import com.jalranor.powtv_mobile.ui.model.MatchedTmdbMovie

internal class MoviesCacheWriter(
    private val vm: MoviesViewModel,
    private val items: List<MatchedTmdbMovie>,
    private val profileId: String?,
) {
    suspend fun write() {
        try {
            // An empty list writes nothing, so any earlier cache file stays in place.
            if (items.isNotEmpty()) {
                val payload = MoviesViewModel.MoviesCachePayload(profileId, vm.getLangSuffix(), items)
                vm.getCacheFile(profileId).writeText(vm.gson.toJson(payload))
            }
        } catch (e: Exception) {
            Log.w("MoviesVM", "Écriture cache TMDB échouée", e)
        }
    }
}
