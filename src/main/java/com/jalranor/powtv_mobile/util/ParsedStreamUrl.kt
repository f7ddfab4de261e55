/*
 * Holds a stream address together with its request headers, keyed by name.
 */
package com.jalranor.powtv_mobile.util

data class ParsedStreamUrl(val url: String, val headers: Map<String, String>)
