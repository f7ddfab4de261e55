/*
 * Subclasses Gson's TypeToken so the TmdbMovieBundle type is available to Gson at runtime.
 */
package com.jalranor.powtv_mobile.data.repository

import com.google.gson.reflect.TypeToken

internal class MovieBundleTypeToken : TypeToken<TmdbMovieBundle>()
