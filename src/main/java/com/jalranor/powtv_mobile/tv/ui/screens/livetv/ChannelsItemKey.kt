/*
 * Adapts a two-argument key function into an index-only lookup by passing it the item found at
 * that index.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

// Clé unique pour chaque canal
class ChannelsItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
