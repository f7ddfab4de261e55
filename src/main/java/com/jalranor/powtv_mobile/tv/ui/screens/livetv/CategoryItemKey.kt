/*
 * Maps an index to key(index, items[index]) for index-based lazy-list keys.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

internal class CategoryItemKey(
    private val key: (Int, String) -> Any,
    private val items: List<String>,
) : (Int) -> Any {
    override fun invoke(idx: Int): Any = key(idx, items[idx])
}
