/*
 * Keeps the List<String> element type at runtime so Gson can deserialize it.
 */
package com.jalranor.powtv_mobile.data.repository

import com.google.gson.reflect.TypeToken

internal class MovieTitleCandidatesToken : TypeToken<List<String>>()
