/*
 * Gson TypeToken subclass that carries the TmdbSeasonDetails type for Gson calls.
 */
package com.jalranor.powtv_mobile.data.repository

import com.google.gson.reflect.TypeToken
import com.jalranor.powtv_mobile.data.model.TmdbSeasonDetails

class TvSeasonDetailsType : TypeToken<TmdbSeasonDetails>()
