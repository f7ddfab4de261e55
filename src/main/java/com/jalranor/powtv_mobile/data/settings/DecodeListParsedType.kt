/*
 * Holds the List<String> generic type as a Gson TypeToken subclass, so the element type is still
 * known at runtime.
 */
package com.jalranor.powtv_mobile.data.settings

import com.google.gson.reflect.TypeToken

class DecodeListParsedType : TypeToken<List<String>>()
