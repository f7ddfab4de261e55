/*
 * Subclassing TypeToken lets Gson see the full TmdbTvBundle type at runtime.
 */
package com.jalranor.powtv_mobile.data.repository

import com.google.gson.reflect.TypeToken

class TvBundleTypeToken : TypeToken<TmdbTvBundle>()
