/*
 * Picks the playlist item whose name best matches a requested title. pickBestCandidate normalizes
 * the title and filters the candidates by release year and word overlap. It then scores each
 * survivor with similarityScore, languageScore and token and year bonuses, and returns the highest
 * scorer only if it reaches a threshold. normalizeTitle caches its results in a shared concurrent
 * map, which prepareFor empties and which is also emptied whole once it holds 50,000 entries.
 */
package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import java.text.Normalizer
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.abs

/**
 * Logique de normalisation, extraction d'année, similarity score et language score.
 */
@Singleton
class PlaylistMatcher @Inject constructor() {

    fun pickBestCandidate(
        title: String,
        candidates: List<PlaylistItem>,
        preferLanguage: String?,
        year: Int?,
        strictYear: Boolean = false
    ): PlaylistItem? {
        if (candidates.isEmpty()) return null
        val targetTitle = normalizeTitle(title)
        // An explicit year wins; otherwise the year is read from the raw title, because
        // normalization strips years.
        val targetYear = year ?: extractYear(title)
        val targetTokens = targetTitle.split(" ").filter { it.isNotBlank() }.toSet()
        // Un titre court d'un seul mot exige un score plus élevé
        val shortTitleRequiresStrict = targetTokens.size == 1 && (targetTokens.firstOrNull()?.length ?: 0) <= 5
        // For example, the lone token "alien" (5 chars) needs a score of 0.92, while "aliens"
        // needs only 0.72.
        val strictThreshold = if (shortTitleRequiresStrict) 0.92f else 0.72f

        val filtered = candidates.filter { item ->
            val itemYear = extractYear(item.releaseDate ?: item.name)
            // Year rules apply only when both years are known, so a candidate with no detectable
            // year is never dropped here.
            if (strictYear && targetYear != null && itemYear != null && targetYear != itemYear) {
                false
            } else if (targetYear != null && itemYear != null && abs(targetYear - itemYear) > 3 &&
                normalizeTitle(item.name) != targetTitle
            ) {
                false
            } else {
                // Words shorter than 2 chars are kept only if they start with a digit, so a single
                // sequel number like "2" still counts.
                val targetWords = targetTokens.filter { it.length >= 2 || it.first().isDigit() }.toSet()
                val itemWords = normalizeTitle(item.name).split(" ")
                    .filter { it.isNotBlank() && (it.length >= 2 || it.first().isDigit()) }
                    .toSet()
                if (targetWords.isEmpty() || itemWords.isEmpty()) {
                    false
                } else {
                    val common = targetWords.intersect(itemWords).size.toFloat()
                    val coverageTarget = common / targetWords.size.toFloat()
                    val coverageItem = common / itemWords.size.toFloat()
                    val yearsClose = targetYear != null && itemYear != null && targetYear == itemYear
                    // Example: target {dark, knight, rises} and item {dark, knight} give
                    // coverageTarget 0.67, which fails 0.7 but passes 0.5 when the years are
                    // equal; coverageItem is 1.0. A two-word target needs both of its words.
                    val requiredTarget = when {
                        targetWords.size >= 3 -> if (yearsClose) 0.5f else 0.7f
                        targetWords.size == 2 -> 1.0f
                        else -> 0.0f
                    }
                    val requiredItem = when {
                        targetWords.size >= 3 && yearsClose -> 0.4f
                        else -> 0.6f
                    }
                    coverageTarget >= requiredTarget && coverageItem >= requiredItem
                }
            }
        }

        return filtered
            .map { item ->
                val nameScore = similarityScore(targetTitle, normalizeTitle(item.name))
                val langScore = languageScore(item.name, preferLanguage)
                val itemTitleTokens = normalizeTitle(item.name).split(" ").filter { it.isNotBlank() }.toSet()
                val matchCount = targetTokens.intersect(itemTitleTokens).size
                val requiredMatches = if (targetTokens.size >= 3) 2 else 1
                // This uses the unfiltered target tokens, so one-character words count here even
                // though the coverage filter dropped them.
                val tokenScore = if (matchCount >= requiredMatches) 0.10f else -0.08f
                val itemYear = extractYear(item.releaseDate ?: item.name)
                val yearScore = when {
                    targetYear != null && itemYear != null -> when {
                        abs(targetYear - itemYear) <= 1 -> 0.06f
                        abs(targetYear - itemYear) > 3 -> -0.10f
                        else -> 0.0f
                    }
                    else -> 0.0f
                }
                // Example: an identical name (1.0) with no language tag, a token match (+0.10) and
                // a year within one (+0.06) totals 1.16.
                item to (nameScore + langScore + tokenScore + yearScore)
            }
            .sortedByDescending { it.second }
            .firstOrNull { it.second >= strictThreshold }
            ?.first
    }

    // Titres déjà normalisés, vidés à chaque changement de profil par [prepareFor].
    private val normalizedTitles = java.util.concurrent.ConcurrentHashMap<String, String>()

    /**
     * Prepares the matcher for the catalogue of [profileId]: the normalized titles kept for the
     * previous catalogue are dropped.
     */
    fun prepareFor(profileId: String) {
        normalizedTitles.clear()
    }

    /**
     * On a cache miss, two threads may compute the same key concurrently; each stores the same
     * string.
     */
    fun normalizeTitle(input: String): String =
        normalizedTitles[input] ?: computeNormalizedTitle(input).also {
            // Bounded: the memo is dropped whole once it holds 50,000 titles.
            if (normalizedTitles.size >= 50_000) normalizedTitles.clear()
            normalizedTitles[input] = it
        }

    private fun computeNormalizedTitle(input: String): String {
        val lowered = input.lowercase()
        // NFD splits "é" into "e" plus a combining mark, and removing \p{Mn} keeps just "e".
        val noDiacritics = Normalizer.normalize(lowered, Normalizer.Form.NFD)
            .replace(Regex("\\p{Mn}+"), "")
        // Bracketed, parenthesized and pipe-delimited segments, such as "|FR|" tags, become spaces
        // and do not count as title words.
        val replacedBrackets = noDiacritics.replace(Regex("\\[[^\\]]*]"), " ")
        val replacedParens = replacedBrackets.replace(Regex("\\([^)]*\\)"), " ")
        val replacedPipes = replacedParens.replace(Regex("\\|[^|]*\\|"), " ")
        // Years are removed, so callers needing the year must run extractYear on the raw string.
        val replacedYears = replacedPipes.replace(Regex("\\b(19|20)\\d{2}\\b"), " ")
        // Quality tags, language tags and common English and French articles are removed only as
        // whole words.
        val replacedTags = replacedYears.replace(
            Regex("\\b(uhd|hd|fhd|4k|8k|hevc|h265|x265|x264|aac|ac3|dts|multi|vostfr|vf|truefrench|french|eng|english|en|fr|es|it|de|the|a|an|le|la|les|un|une|des|of|and|or|et|ou)\\b"),
            " "
        )
        // Every character outside a–z and 0–9 becomes a space, so a title written entirely in
        // another script normalizes to an empty string.
        val cleaned = replacedTags.replace(Regex("[^a-z0-9]+"), " ")
        return cleaned.trim().replace(Regex("\\s+"), " ")
    }

    fun extractYear(input: String): Int? {
        // Only the first four-digit year found is used, so in "2001 (1968)" the result is 2001.
        val match = Regex("\\b(19|20)\\d{2}\\b").find(input)?.value
        val year = match?.toIntOrNull()
        return if (year != null && year in 1900..2099) year else null
    }

    fun similarityScore(a: String, b: String): Float {
        if (a.isBlank() || b.isBlank()) return 0f
        if (a == b) return 1f
        val tokensA = a.split(" ").filter { it.isNotBlank() }.toSet()
        val tokensB = b.split(" ").filter { it.isNotBlank() }.toSet()
        if (tokensA.isEmpty() || tokensB.isEmpty()) return 0f
        val agree = tokensA.intersect(tokensB).size.toFloat()
        val minSize = minOf(tokensA.size, tokensB.size).toFloat()
        val maxSize = maxOf(tokensA.size, tokensB.size).toFloat()
        // Example: 2 tokens against 4 with both shared gives 2/2 × (0.5 + 0.5 × 2/4) = 0.75.
        val sizePenalty = 0.5f + 0.5f * (minSize / maxSize)
        return (agree / minSize * sizePenalty).coerceIn(0f, 1f)
    }

    fun languageScore(name: String, preferLanguage: String?): Float {
        if (preferLanguage.isNullOrBlank()) return 0f
        val upper = name.uppercase()
        // This reads the first pipe-enclosed two- or three-letter tag in the uppercased name, e.g.
        // "EN" from "|EN|".
        val tagMatch = Regex("\\|\\s*([A-Z]{2,3})\\s*\\|").find(upper)?.groupValues?.getOrNull(1)
        val containsEn = tagMatch == "EN" || upper.contains("|EN|") || upper.contains(" VOSTEN ") || upper.contains(" EN ")
        val containsFr = tagMatch == "FR" || upper.contains("|FR|") || upper.contains(" VOSTFR ") || upper.contains(" FRENCH ") || upper.contains(" VF ")
        val startsFr = upper.startsWith("FR - ") || upper.startsWith("FR: ")
        val startsEn = upper.startsWith("EN - ") || upper.startsWith("EN: ")
        // A name marked with both languages counts as the preferred one, because the
        // preferred-language check runs first.
        return when (preferLanguage.uppercase()) {
            "EN" -> if (containsEn || startsEn) 0.22f else if (containsFr || startsFr) -0.05f else 0f
            "FR" -> if (containsFr || startsFr) 0.22f else if (containsEn || startsEn) -0.05f else 0f
            else -> 0f
        }
    }
}
