package com.jalranor.powtv_mobile.ui.screens.profile

/**
 * Maps a grid index to the content type of the item at that position.
 */
class ProfileEditorItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {

    /**
     * Uses the same index lookup as the key mapping. An out-of-range index throws.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
