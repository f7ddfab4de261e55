/*
 * Returns the raw Retrofit credits response for a show, leaving status and body checks to the
 * caller.
 */
package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.TmdbCreditsResponse

import retrofit2.Response

suspend fun TmdbRepository.tvLightCreditsFetch(tvId: Int, apiKey: String, lang: String): Response<TmdbCreditsResponse> = api.getTvCredits(tvId, apiKey, lang)
