package com.jalranor.powtv_mobile.util

import kotlin.text.Regex
import kotlin.text.RegexOption

/**
 * Detects adult category names with a set of whole-word patterns.
 */
object AdultCategories {

    /**
     * Matches anywhere in the name, ignoring case. "porn" and "eroti" are prefixes, so
     * "pornographic" and "erotica" match, while "sex" must stand alone and "sexy" does not.
     */
    private val patterns: List<Regex> = listOf(
        Regex("""\bxxx\b""", RegexOption.IGNORE_CASE),
        Regex("""\bporn\w*""", RegexOption.IGNORE_CASE),
        Regex("""\badult[es]?\b""", RegexOption.IGNORE_CASE),
        Regex("""\bhardcore\b""", RegexOption.IGNORE_CASE),
        Regex("""\bnsfw\b""", RegexOption.IGNORE_CASE),
        Regex("""\beroti[ckq]\w*""", RegexOption.IGNORE_CASE),
        Regex("""\béroti\w*""", RegexOption.IGNORE_CASE),
        Regex("""\bsex\b""", RegexOption.IGNORE_CASE),
        Regex("""\bsexe[s]?\b""", RegexOption.IGNORE_CASE),
        Regex("""18\s*\+|\+\s*18|\b18\s*ans\b""", RegexOption.IGNORE_CASE),
        Regex("""\bfor\s+adults?\b""", RegexOption.IGNORE_CASE),
        Regex("""\bpour\s+adultes?\b""", RegexOption.IGNORE_CASE),
    )

    /** True when the category name looks adult. */
    fun isAdult(categoryName: String?): Boolean {
        // Null, empty and blank names are never adult.
        if (categoryName.isNullOrBlank()) return false
        return patterns.any { it.containsMatchIn(categoryName) }
    }

    /** Returns only the category names that are adult. */
    fun filterAdult(categories: Collection<String>): List<String> =
        categories.filter { isAdult(it) }
}
