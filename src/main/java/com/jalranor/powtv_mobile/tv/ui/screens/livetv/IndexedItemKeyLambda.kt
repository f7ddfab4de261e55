package com.jalranor.powtv_mobile.tv.ui.screens.livetv

/** Maps a list index to the item key produced by [key] for that index and item. */
class IndexedItemKeyLambda(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * An out-of-range index throws IndexOutOfBoundsException before key is called.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
