/*
 * Builds, reads and resolves avatar keys made of the prefix, a style and a seed: keyFor and
 * defaultKey write them, styleOf and seedOf read them back, and url turns a style and seed into a
 * PNG address.
 */
package com.jalranor.powtv_mobile.tv.ui.components

import com.jalranor.powtv_mobile.data.network.ServiceUrls
import java.net.URLEncoder

/**
 * Représentation d'un avatar "dessin" DiceBear dans la clé d'avatar TV.
 * Encodage : `dicebear:<style>:<seed>` → image = API DiceBear.
 */
object DiceBear {

    const val PREFIX = "dicebear:"

    /** Styles DiceBear disponibles. */
    val styles = listOf(
        "fun-emoji",
        "bottts",
        "adventurer",
        "micah",
        "thumbs",
        "notionists",
        "personas",
        "avataaars",
        "big-smile",
        "lorelei",
        "open-peeps",
        "miniavs",
        "pixel-art",
        "croodles",
        "big-ears",
        "dylan",
    )

    fun isDiceBear(key: String?) = key?.startsWith(PREFIX) == true

    /**
     * With no second colon the whole remainder is returned, so "dicebear:bottts" gives "bottts".
     */
    fun styleOf(key: String) = key.removePrefix(PREFIX).substringBefore(':')

    fun seedOf(key: String, fallback: String): String {
        // A seed holding ':' keeps only its first segment, so "dicebear:micah:a:b" gives "a".
        val seed = key.removePrefix(PREFIX).split(':').getOrNull(1)
        // "dicebear:micah:" yields an empty part, so fallback is used.
        return seed?.takeIf { it.isNotBlank() } ?: fallback
    }

    fun keyFor(style: String, seed: String) = "${PREFIX}${style}:$seed"

    /**
     * Uses the first listed style, "fun-emoji".
     */
    fun defaultKey(seed: String) = keyFor(styles.first(), seed)

    fun url(style: String, seed: String): String {
        // Form encoding turns a space into '+'.
        val encodedSeed = URLEncoder.encode(seed, "UTF-8")
        return "${ServiceUrls.diceBear}9.x/$style/png?seed=$encodedSeed" +
            "&size=240&radius=50&backgroundType=gradientLinear"
    }
}
