package com.jalranor.powtv_mobile.data.repository

import com.google.gson.reflect.TypeToken
import com.jalranor.powtv_mobile.data.model.TmdbMovie

/**
 * `TypeToken<TmdbMovie>` subclass so Gson can see the concrete type
 * argument at runtime.
 */
class TmdbMovieTypeToken : TypeToken<TmdbMovie>()
