package com.jalranor.powtv_mobile.ui.screens.movies

/** Gizli kategorileri ve kategori listesini tek bir çift olarak birleştirir. */
private suspend fun hiddenCategoriesPair(
    set: Set<String>,
    list: List<String>
): Pair<Set<String>, List<String>> = set to list
