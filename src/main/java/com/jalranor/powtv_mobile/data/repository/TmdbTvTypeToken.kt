package com.jalranor.powtv_mobile.data.repository

import com.google.gson.reflect.TypeToken
import com.jalranor.powtv_mobile.data.model.TmdbTv

/**
 * See [TmdbMovieTypeToken]. Same shape, TV counterpart.
 */
class TmdbTvTypeToken : TypeToken<TmdbTv>()
