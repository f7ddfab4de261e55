/*
 * Requests TV credits for the stored show id, key and language through the repository's api.
 */
package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.TmdbCreditsResponse
import retrofit2.Response

internal class TvCreditsFetcher(
    private val repository: TmdbRepository,
    private val tvId: Int,
    private val apiKey: String,
    private val lang: String,
) {
    /**
     * Returns the Retrofit Response as is, so the caller checks the status and body itself.
     */
    suspend fun fetch(): Response<TmdbCreditsResponse> = repository.api.getTvCredits(tvId, apiKey, lang)
}
