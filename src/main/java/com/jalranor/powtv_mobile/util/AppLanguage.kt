package com.jalranor.powtv_mobile.util

/**
 * A language the app UI can be switched to.
 */
data class AppLanguage(
    /** BCP-47 language tag (e.g. "nl"). */
    val tag: String,
    /** The language's own name. */
    val nativeName: String,
    /** Flag emoji for the language. */
    val flag: String,
)
