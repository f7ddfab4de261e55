/*
 * Gson TypeToken subclass that keeps the List<String> element type available at runtime.
 */
package com.jalranor.powtv_mobile.data.repository

import com.google.gson.reflect.TypeToken

class TvTitleCandidatesType : TypeToken<List<String>>()
