/*
 * Cleans catalogue titles for display and extracts a release year from them.
 */
package com.jalranor.powtv_mobile.util

object TitleCleaner {
    private val YEAR_REGEX = Regex("\\b(19|20)\\d{2}\\b")

    /**
     * The first standalone 19xx or 20xx number wins, so "Film 2010 1080" gives 2010.
     */
    fun extractYear(input: String): Int? =
        YEAR_REGEX.find(input)?.value?.toIntOrNull()?.takeIf { it in 1900..2099 }

    fun cleanDisplayTitle(input: String): String {
        var value = input
            .replace('#', ' ')
            .replace('_', ' ')

        // Strips a prefix of two or three capitals plus a dash, as in "FR - Title".
        value = value.replace(Regex("^[A-Z]{2,3}\\s*[-–]\\s*"), "")
        // Removed parts become spaces rather than nothing, which keeps neighbouring words apart
        // until the final collapse.
        value = value.replace(Regex("\\[[^\\]]*]"), " ")
        value = value.replace(Regex("\\([^)]*\\)"), " ")
        value = value.replace(Regex("\\|[^|]*\\|"), " ")
        value = value.replace(Regex("\\b(19|20)\\d{2}\\b"), " ")
        value = value.replace(
            Regex("\\b(uhd|hd|fhd|4k|8k|hevc|h265|x265|x264|aac|ac3|dts|multi|vostfr|vf|truefrench|french|eng|english)\\b", RegexOption.IGNORE_CASE),
            " "
        )
        // Removes episode markers such as S01E02, S1 E2 and 1x02.
        value = value.replace(Regex("\\bS\\d{1,2}\\s*E\\d{1,2}\\b|\\bS\\d{1,2}E\\d{1,2}\\b|\\b\\d{1,2}x\\d{1,2}\\b", RegexOption.IGNORE_CASE), " ")
        value = value.replace(Regex("\\s+"), " ").trim()

        return value
    }
}
