package com.jalranor.powtv_mobile.ui.viewmodel

// Counts each emitted signal
internal fun nextCount(
    acc: Int,
    @Suppress("UNUSED_PARAMETER") value: Unit
): Int {
    // The Unit payload is ignored; only the number of emissions matters.
    return acc + 1
}
