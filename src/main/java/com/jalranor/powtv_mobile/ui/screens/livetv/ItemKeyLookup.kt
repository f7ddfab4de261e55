/*
 * Maps a lazy list index to the key of that index's string.
 */
package com.jalranor.powtv_mobile.ui.screens.livetv

private class ItemKeyLookup(
    private val key: (String) -> Any,
    private val items: List<String>,
) {
    operator fun invoke(it: Int) = key(items[it])
}
