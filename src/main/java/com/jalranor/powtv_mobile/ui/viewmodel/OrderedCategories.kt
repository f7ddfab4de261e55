package com.jalranor.powtv_mobile.ui.viewmodel

/** Visible categories in the saved order first, then the visible ones not in that order. */
internal fun orderCategories(
    order: List<String>,
    visible: List<String>,
    orderSet: Set<String>,
): List<String> =
    order.filter { it in visible } + visible.filterNot { it in orderSet }
