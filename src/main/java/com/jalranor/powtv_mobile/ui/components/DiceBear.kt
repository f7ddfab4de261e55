package com.jalranor.powtv_mobile.ui.components

import com.jalranor.powtv_mobile.data.network.ServiceUrls
import java.net.URLEncoder

/**
 * Generates user avatars from DiceBear (https://www.dicebear.com). An avatar is
 * identified by a single string "dicebear:{style}:{seed}" so it can be stored
 * anywhere a plain image URL string is accepted.
 */
object DiceBear {

    const val PREFIX = "dicebear:"

    // The first style is used for default avatars.
    val styles = listOf(
        "fun-emoji", "bottts", "adventurer", "micah",
        "thumbs", "notionists", "personas", "avataaars", "big-smile", "lorelei",
        "open-peeps", "miniavs", "pixel-art", "croodles", "big-ears", "dylan"
    )

    /**
     * Null input returns false.
     */
    fun isDiceBear(value: String?): Boolean = value?.startsWith(PREFIX) == true

    fun keyFor(style: String, seed: String) = "$PREFIX$style:$seed"

    fun styleOf(key: String): String =
        key.removePrefix(PREFIX).substringBefore(':')

    /** Seed encoded in the key, or [fallback] when the key has no non-blank seed. */
    fun seedOf(key: String, fallback: String): String =
        key.removePrefix(PREFIX).split(':').getOrNull(1)?.takeIf { it.isNotBlank() }
            ?: fallback

    /** Default avatar key: the first style, with the given seed. */
    fun defaultKey(seed: String) = keyFor(styles.first(), seed)

    fun url(style: String, seed: String): String {
        // Form encoding turns spaces into '+' and escapes '&' and '=', so the seed cannot add
        // query parameters.
        val encodedSeed = URLEncoder.encode(seed, "UTF-8")
        return "${ServiceUrls.diceBear}9.x/$style/png?seed=$encodedSeed&size=240&radius=50&backgroundType=gradientLinear"
    }
}
