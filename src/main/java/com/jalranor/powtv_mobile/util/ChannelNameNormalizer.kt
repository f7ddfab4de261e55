package com.jalranor.powtv_mobile.util

import com.jalranor.powtv_mobile.data.model.CODES_LANGUE
import java.text.Normalizer
import java.util.concurrent.ConcurrentHashMap
import kotlin.text.Regex
import kotlin.text.RegexOption

/**
 * Strips a channel display name down to a stable canonical form so two rows that refer to
 * the *same* channel — differing only by a quality tag, a country/provider prefix, case,
 * accents or spacing — map to the same key. Used by [ChannelVariantGrouper] to collapse
 * those duplicates.
 *
 * Conservative by design: it removes decorative noise (quality words, language tags,
 * bracketed content) and normalises case/accents/separators, but NEVER discards a
 * substantive name word (brand, number, etc.), so two genuinely *different* channels are
 * not merged.
 *
 *   "US: CNN HD [LIVE]"  -> "cnn"
 *   "CNN HD"             -> "cnn"
 *   "cnn"                -> "cnn"
 */
object ChannelNameNormalizer {

    /**
     * Lazy groups remove each pair separately, so "[HD] CNN [LIVE]" keeps "CNN".
     */
    private val bracketRegex = Regex("""\[(.*?)]|\((.*?)\)|\|(.*?)\|""")
    /**
     * A region is only a 2–3 letter prefix at the very start, followed by ":", "-" or "|", and
     * only a known code ([CODES_LANGUE]): "CNN - News" keeps its brand.
     */
    private val leadingRegionRegex = Regex("""^\s*([a-z]{2,3})\s*[:\-|]\s*""", RegexOption.IGNORE_CASE)
    private val separatorRegex = Regex("""[\s_\-./:|]+""")
    private val accentMarks = Regex("""\p{Mn}+""")
    /**
     * This runs on lowercased text. Only ASCII letters and digits survive, so a name with none of
     * them yields an empty key.
     */
    private val nonAlphaNumeric = Regex("[^a-z0-9]")
    private val heightTokenRegex =
        Regex("^(4320|2160|1440|1080|720|576|540|480|360|240)[pi]?$")

    /**
     * Whole tokens that are decorative metadata (quality badges, codecs, transport/stream
     * markers). Two rows that differ ONLY by these are the same channel. Kept separate from
     * substantive words so meaningful names are never dropped.
     */
    private val stripTokens = setOf(
        "hd", "sd", "fhd", "uhd", "qhd", "fullhd", "ultrahd", "hq",
        "4k", "8k", "2k",
        "1080i",
        "h264", "h265", "x264", "x265", "hevc", "av1",
        "hdr", "hdr10", "dv",
        "ts", "hls", "m3u8", "mpegts",
        "fps", "vip", "backup",
    )

    // Canonical form is a pure function of the display name, so memoise it.
    // Bounded so it can't grow without limit across very large playlists.
    private const val CACHE_CAP = 12_000
    private val cache = ConcurrentHashMap<String, String>()

    /** Returns the canonical grouping key for [raw] (empty for a blank input). */
    fun canonical(raw: String?): String {
        if (raw.isNullOrBlank()) return ""
        cache[raw]?.let { return it }
        val key = compute(raw)
        // Clears everything at the cap instead of evicting. Racing threads can at worst recompute
        // a key.
        if (cache.size >= CACHE_CAP) cache.clear()
        cache[raw] = key
        return key
    }

    private fun compute(raw: String): String {
        // Lowercasing comes first because the strip tokens, the region pattern and
        // [nonAlphaNumeric] only know lowercase letters.
        val base = raw.lowercase()
            // fold accented variants onto their base letter so "CNN Français" == "CNN Francais"
            .let { Normalizer.normalize(it, Normalizer.Form.NFD).replace(accentMarks, "") }
            .replace(bracketRegex, " ")        // drop [..] (..) |..| — quality / region tags
        // This runs after bracket removal, so "[HD] US: CNN" still loses "us". The leading \s*
        // absorbs the space the bracket left behind.
        val withoutRegion = base.replace(leadingRegionRegex) { m -> // drop a leading "US:" / "FR -" prefix
            if (m.groupValues[1].uppercase() in CODES_LANGUE) " " else m.value
        }

        val tokens = withoutRegion
            .split(separatorRegex)
            .filter { it.isNotBlank() && it !in stripTokens && !heightTokenRegex.matches(it) }

        // Tokens join with no gap, so "BBC One 1080p" becomes "bbcone".
        val joined = tokens.joinToString("").replace(nonAlphaNumeric, "")
        // If stripping left nothing (a name made ONLY of decorative words), fall back to
        // the bracket/region-clean base rather than collapsing all such rows to "".
        return if (joined.isNotBlank()) joined else withoutRegion.replace(nonAlphaNumeric, "")
    }
}
