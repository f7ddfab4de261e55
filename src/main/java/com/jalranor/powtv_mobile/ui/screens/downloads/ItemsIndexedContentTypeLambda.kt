package com.jalranor.powtv_mobile.ui.screens.downloads

/** `contentType = null`: every row shares the same content type. */
class ItemsIndexedContentTypeLambda(
    private val items: List<DownloadListUi>
) : (Int) -> Any? {
    @Suppress("UNUSED_EXPRESSION")
    override fun invoke(index: Int): Any? {
        // The result is discarded, but an out-of-range index still throws here.
        items[index]
        return null
    }
}
