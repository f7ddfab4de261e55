/*
 * Builds the series category rows by fetching up to 10 items per category concurrently and
 * removing items whose trimmed group title is hidden. Rows are published only if their generation
 * is still current.
 */
package com.jalranor.powtv_mobile.ui.screens.series

import com.jalranor.powtv_mobile.data.model.StreamType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

suspend fun CoroutineScope.hiddenCategoryRows(
    model: SeriesViewModel,
    orderedCats: List<String>,
    myGen: Int,
    pid: String?,
    hidden: Set<String>,
) {
    val currentHidden = hidden
    val rowDeferreds = orderedCats.map { cat ->
        async {
            val items = model.repository.getItemsLimited(StreamType.SERIES, cat, 10, pid)
                .filter { item ->
                    val raw = item.groupTitle
                    // Items with no group title are always kept. A title such as " Drama " trims
                    // to "Drama" and is dropped when "Drama" is hidden.
                    raw.isNullOrBlank() || raw.trim() !in currentHidden
                }
            if (items.isEmpty()) null
            else SeriesViewModel.CategoryRowUi(cat, items)
        }
    }
    val all = rowDeferreds.awaitAll().filterNotNull()
    // A newer generation has started; drop these stale rows.
    if (myGen != 0 && myGen != model.hiddenGeneration) return
    // Categories with no remaining items get no row, and a repeated name keeps its first row.
    model._categoryRows.value = all.distinctBy { it.name }
}
