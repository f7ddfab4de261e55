package com.jalranor.powtv_mobile.data.settings

/** Captures the generic List<String> type for Gson deserialization. */
class DecodeParsedType : com.google.gson.reflect.TypeToken<List<String>>()
