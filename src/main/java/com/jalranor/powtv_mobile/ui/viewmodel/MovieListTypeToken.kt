/*
 * Gson type token that keeps the generic List<MatchedTmdbMovie> type despite erasure.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.google.gson.reflect.TypeToken

internal class MovieListTypeToken : TypeToken<List<MatchedTmdbMovie>>()
