/*
 * Subclassing TypeToken keeps List<TmdbTv> visible to Gson despite erasure.
 */
package com.jalranor.powtv_mobile.data.repository

import com.google.gson.reflect.TypeToken
import com.jalranor.powtv_mobile.data.model.TmdbTv

class PopularTvTypeToken : TypeToken<List<TmdbTv>>()
