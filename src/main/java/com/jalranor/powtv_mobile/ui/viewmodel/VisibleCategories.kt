package com.jalranor.powtv_mobile.ui.viewmodel

/** Categories without the "All" entries and without hidden or locked ones. */
internal fun LiveTvViewModel.visibleCategories(
    rawCategories: List<String>,
    hidden: Set<String>,
): List<String> = rawCategories
    .filterNot { it == "All" || it == strAll }
    .filterNot { it in hidden }
