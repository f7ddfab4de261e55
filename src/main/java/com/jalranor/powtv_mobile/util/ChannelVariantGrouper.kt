package com.jalranor.powtv_mobile.util

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import java.util.Locale
import kotlin.text.Regex

/**
 * Groups channel rows that refer to the same channel (see [ChannelNameNormalizer]) so the
 * UI can show one entry with a quality selector instead of many near-duplicate rows.
 *
 * Emits only the top-quality member of each group as the representative; the rest are
 * reachable through [Grouped.variantsOf], ordered best-first. Grouping does not mutate the
 * items.
 */
object ChannelVariantGrouper {

    /** Higher = better quality. Rows with no quality hint sort between FHD and HD. */
    fun qualityScore(name: String): Int {
        // Locale.ROOT keeps "I" from lowering to a dotless i under a Turkish locale, which would
        // defeat these patterns.
        val n = name.lowercase(Locale.ROOT)
        // Tiers are tried top-down and the first match wins, so "CNN 4K HD" scores 400.
        return when {
            Regex("""\b(8k|4320p?|4k|uhd|ultra\s?hd|2160p?)\b""").containsMatchIn(n) -> 400
            Regex("""\b(fhd|full\s?hd|1080p?|1080i)\b""").containsMatchIn(n) -> 300
            Regex("""\b(hd|720p?)\b""").containsMatchIn(n) -> 200
            Regex("""\b(sd|576p?|540p?|480p?)\b""").containsMatchIn(n) -> 100
            else -> 250
        }
    }

    /** Quality tag to surface on a representative, or an em dash when there's no quality signal. */
    fun qualityLabel(name: String): String = when (qualityScore(name)) {
        400 -> "4K"
        300 -> "FHD"
        200 -> "HD"
        100 -> "SD"
        else -> "\u2014"
    }

    data class Grouped(
        /** Top-quality member of each group, in first-seen group order. */
        val representatives: List<PlaylistItem>,
        private val variantsByKey: Map<String, List<PlaylistItem>>,
    ) {
        /**
         * This must build the same key as [group], or [variantsOf] misses. Blank canonical names
         * fall back to the item's localId, so they are not all merged into one group.
         */
        fun keyOf(item: PlaylistItem): String =
            ChannelNameNormalizer.canonical(item.name).ifBlank { "loc_${item.localId}" }

        /** All members of [item]'s group (including itself), best quality first. */
        fun variantsOf(item: PlaylistItem): List<PlaylistItem> =
            variantsByKey[keyOf(item)] ?: listOf(item)
    }

    fun group(channels: List<PlaylistItem>): Grouped {
        if (channels.isEmpty()) return Grouped(emptyList(), emptyMap())
        // Insertion order gives the representatives in first-seen group order.
        val buckets = LinkedHashMap<String, MutableList<PlaylistItem>>(channels.size)
        for (c in channels) {
            val key = ChannelNameNormalizer.canonical(c.name).ifBlank { "loc_${c.localId}" }
            buckets.getOrPut(key) { mutableListOf() }.add(c)
        }
        val variants = HashMap<String, List<PlaylistItem>>(buckets.size)
        val reps = ArrayList<PlaylistItem>(buckets.size)
        for ((key, members) in buckets) {
            // Stable sort: ties keep playlist order, so the representative is deterministic.
            val ordered = members.sortedByDescending { qualityScore(it.name) }
            variants[key] = ordered
            // Each bucket holds at least one item, so first() cannot throw.
            reps += ordered.first()
        }
        return Grouped(reps, variants)
    }
}
