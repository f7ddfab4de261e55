/*
 * Subclassing TypeToken keeps the TmdbMovieLightBundle type available to Gson at runtime.
 */
package com.jalranor.powtv_mobile.data.repository

import com.google.gson.reflect.TypeToken

class MovieLightBundleTypeToken : TypeToken<TmdbMovieLightBundle>()
