/*
 * Splits strings shaped like url|Name=value&Name2=value into a ParsedStreamUrl.
 */
package com.jalranor.powtv_mobile.util

import java.net.URLDecoder

object StreamUrlParser {

    fun parse(raw: String): ParsedStreamUrl {
        val input = raw.trim()
        val pipeIdx = input.indexOf('|')
        // With no pipe, or a pipe at index 0, the whole trimmed input becomes the URL and there
        // are no headers.
        if (pipeIdx <= 0) {
            return ParsedStreamUrl(input, emptyMap())
        }
        val url = input.substring(0, pipeIdx).trim()
        val headersRaw = input.substring(pipeIdx + 1).trim()
        if (url.isBlank() || headersRaw.isBlank()) {
            return ParsedStreamUrl(if (url.isBlank()) input else url, emptyMap())
        }
        // Extra pipes act like &, so "a|K=v|X=y" yields K and X. Tokens lacking a key or value are
        // dropped. Values are URL-decoded, or kept raw if decoding fails. A repeated key keeps its
        // last value.
        val headers = headersRaw
            .replace("|", "&")
            .split('&')
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .mapNotNull { token ->
                val eq = token.indexOf('=')
                if (eq <= 0) return@mapNotNull null
                val key = token.substring(0, eq).trim()
                val value = token.substring(eq + 1).trim()
                if (key.isBlank() || value.isBlank()) return@mapNotNull null
                key to (runCatching { URLDecoder.decode(value, "UTF-8") }.getOrDefault(value))
            }
            .toMap()
        return ParsedStreamUrl(url, headers)
    }
}
