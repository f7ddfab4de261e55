/*
 * Subclassing TypeToken keeps List<TmdbMovie> visible to Gson despite erasure.
 */
package com.jalranor.powtv_mobile.data.repository

import com.google.gson.reflect.TypeToken
import com.jalranor.powtv_mobile.data.model.TmdbMovie

class PopularMoviesTypeToken : TypeToken<List<TmdbMovie>>()
