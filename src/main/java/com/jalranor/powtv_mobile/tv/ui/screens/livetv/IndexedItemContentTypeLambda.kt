package com.jalranor.powtv_mobile.tv.ui.screens.livetv

/** Content type for every item is null; the item is still read for the given index. */
class IndexedItemContentTypeLambda(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Reading the item makes an out-of-range index throw, just as the key lambda does.
        items[index]
        return null
    }
}
