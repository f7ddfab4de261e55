package com.jalranor.powtv_mobile.ui.screens.movies

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Kategori satırlarını geçerli hiddenCategories ile eşzamanlı sorgular.
 * Nesil 0 değilse ve bu arada hiddenGeneration değiştiyse yayın yapılmaz.
 */
private suspend fun MoviesViewModel.updateCategoryRows(
    orderedCats: List<String>,
    capturedGeneration: Int,
    profileId: String?,
    hidden: Set<String>
) {
    val rows = coroutineScope {
        orderedCats.map { cat ->
            async {
                categoryRow(cat, profileId, hidden)
            }
        }.awaitAll().filterNotNull()
    }

    // Generation 0 always publishes; otherwise rows built for an outdated hidden set are
    // discarded.
    if (capturedGeneration == 0 || capturedGeneration == hiddenGeneration) {
        // A repeated category name keeps only its first row.
        _categoryRows.value = rows.distinctBy { row -> row.name }
    }
}
