package com.jalranor.powtv_mobile.ui.screens.profile

/**
 * Maps a grid index to the key of the item at that position.
 */
class ProfileEditorItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {

    /**
     * index must be within items, or this throws.
     */
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
