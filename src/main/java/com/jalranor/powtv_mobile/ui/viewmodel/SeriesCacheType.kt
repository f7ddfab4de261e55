package com.jalranor.powtv_mobile.ui.viewmodel

import com.google.gson.reflect.TypeToken

/**
 * Gson type of the cached list of matched TMDB series.
 */
class SeriesCacheType : TypeToken<List<MatchedTmdbTv>>()
