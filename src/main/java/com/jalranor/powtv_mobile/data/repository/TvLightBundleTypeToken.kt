/*
 * Gives Gson the TmdbTvLightBundle type through a TypeToken subclass.
 */
package com.jalranor.powtv_mobile.data.repository

import com.google.gson.reflect.TypeToken

class TvLightBundleTypeToken : TypeToken<TmdbTvLightBundle>()
