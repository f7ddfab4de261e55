/*
 * Describes one playlist source by its name and URL.
 */
package com.jalranor.powtv_mobile.data.model

/**
 * epgUrl is optional and defaults to null.
 */
data class M3uSource(
    val name: String,
    val url: String,
    val epgUrl: String? = null
)
