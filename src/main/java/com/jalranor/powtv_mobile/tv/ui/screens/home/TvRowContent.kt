package com.jalranor.powtv_mobile.tv.ui.screens.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// #region row-content-extension
/**
 * Контент ряда [TvRow]: `LazyRow` с одним вызовом `LazyListScope.items(count, key)`.
 *
 * - Если задан `key`, элементы с повторяющимися ключами отбрасываются через
 *   `distinctBy(key)` до передачи в `items`, а ключ элемента берётся из
 *   отфильтрованного списка по индексу.
 * - `content` вызывается для каждого элемента только при индексе в пределах
 *   отфильтрованного списка.
 */
internal class TvRowContent<T>(
    private val itemSpacing: Dp,
    private val key: ((T) -> Any)?,
    private val rowItems: List<T>,
    private val content: @Composable (T) -> Unit,
) {
    @Composable
    operator fun invoke() {
        // The row lambda is rebuilt only when key, rowItems or content change, so LazyRow receives
        // the same content instance across recompositions otherwise.
        val rowContent = remember(key, rowItems, content) {
            val rowScope: LazyListScope.() -> Unit = {
                val filtered = if (key != null) {
                    // Lazy lists reject duplicate keys, so only the first item per key is kept.
                    // For example, items keyed a, b, a become a, b, and count is 2.
                    rowItems.distinctBy(key)
                } else {
                    // Without a key, duplicates stay and items are identified by position.
                    rowItems
                }
                val count = filtered.size
                val keyProvider: ((Int) -> Any)? =
                    key?.let { keyFn -> { i -> keyFn(filtered[i]) } }
                items(count, key = keyProvider) { index ->
                    if (index < filtered.size) {
                        content(filtered[index])
                    }
                }
            }
            rowScope
        }
        LazyRow(
            contentPadding = PaddingValues(horizontal = 56.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(itemSpacing),
            content = rowContent,
        )
    }
}
// #endregion row-content-extension
