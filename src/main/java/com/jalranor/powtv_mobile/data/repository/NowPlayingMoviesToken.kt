/*
 * Keeps the List<TmdbMovie> element type at runtime so Gson can deserialize it.
 */
package com.jalranor.powtv_mobile.data.repository

import com.google.gson.reflect.TypeToken
import com.jalranor.powtv_mobile.data.model.TmdbMovie

internal class NowPlayingMoviesToken : TypeToken<List<TmdbMovie>>()
