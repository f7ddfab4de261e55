/*
 * Writes the trending and recent series lists, together with the profile id and language suffix,
 * as JSON into the view model's cache file for that profile.
 */
package com.jalranor.powtv_mobile.ui.screens.series

import android.util.Log
import com.jalranor.powtv_mobile.ui.model.MatchedTmdbTv

internal class SaveCacheBlock(
    private val trending: List<MatchedTmdbTv>,
    private val recent: List<MatchedTmdbTv>,
    private val profileId: String?,
    private val viewModel: SeriesViewModel,
) {
    operator fun invoke() {
        try {
            // When both lists are empty nothing is written, so any existing cache file stays as it
            // was.
            if (trending.isNotEmpty() || recent.isNotEmpty()) {
                val cache = SeriesViewModel.SeriesCachePayload(
                    profileId = profileId,
                    lang = viewModel.getLangSuffix(),
                    trending = trending,
                    recent = recent,
                )
                viewModel.getCacheFile(profileId).writeText(viewModel.gson.toJson(cache))
            }
        } catch (e: Exception) {
            Log.w("SeriesVM", "Écriture cache TMDB échouée", e)
        }
    }
}
