/*
 * Unions both hidden sets, so duplicates collapse, and passes categories and version through
 * unchanged.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

internal fun mergeHidden(
    type2: Set<String>,
    movie: Set<String>,
    categories: List<String>,
    version: Int
): Triple<Set<String>, List<String>, Int> {
    val hidden = type2 + movie
    return Triple(hidden, categories, version)
}
