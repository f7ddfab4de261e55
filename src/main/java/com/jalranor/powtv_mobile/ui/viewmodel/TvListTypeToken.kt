/*
 * Gson type token that keeps the generic List<MatchedTmdbTv> type despite erasure.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.google.gson.reflect.TypeToken

internal class TvListTypeToken : TypeToken<List<MatchedTmdbTv>>()
