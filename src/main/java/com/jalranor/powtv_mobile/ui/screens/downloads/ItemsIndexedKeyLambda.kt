package com.jalranor.powtv_mobile.ui.screens.downloads

/** Resolves the list key from the index and the item at that index. */
class ItemsIndexedKeyLambda(
    private val key: (Int, DownloadListUi) -> Any,
    private val items: List<DownloadListUi>
) : (Int) -> Any {
    /**
     * The key sees both index and item; an index outside the list throws.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
