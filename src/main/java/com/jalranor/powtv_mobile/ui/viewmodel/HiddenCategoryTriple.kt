package com.jalranor.powtv_mobile.ui.viewmodel

/** Emits `(hidden + locked, all category names, locked)`. */
internal fun combineHiddenCategories(
    h: Set<String>,
    l: Set<String>,
    allNames: List<String>,
    @Suppress("UNUSED_PARAMETER") unit: Unit,
): Triple<Set<String>, List<String>, Set<String>> {
    // Locked categories count as hidden even when missing from h.
    val effH = h + l
    return Triple(effH, allNames, l)
}
