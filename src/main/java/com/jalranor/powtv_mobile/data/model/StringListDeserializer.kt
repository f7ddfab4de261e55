/*
 * Gson deserializer that turns a JSON value holding strings into a Kotlin list, tolerating nulls
 * and a lone scalar.
 */
package com.jalranor.powtv_mobile.data.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

// Accepts either a JSON array of strings or a single non-blank string.
class StringListDeserializer : JsonDeserializer<List<String>> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): List<String>? {
        // A JSON null gives null rather than an empty list, so callers must handle a missing
        // value.
        if (json.isJsonNull) return null
        return when {
            // Null array elements are dropped, so ["a", null, "b"] gives [a, b].
            json.isJsonArray -> json.asJsonArray.mapNotNull { element ->
                element?.takeUnless { it.isJsonNull }?.asString
            }
            else -> runCatching { json.asString }
                .getOrNull()
                ?.takeIf { it.isNotBlank() }
                ?.let(::listOf)
        }
    }
}
