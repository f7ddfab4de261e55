package com.jalranor.powtv_mobile.ui.screens.profile

import com.jalranor.powtv_mobile.data.model.UserProfile

/**
 * Takes an index of the item and returns the content type for this item by looked up the content
 * type from [items] with given index.
 */
class ItemContentTypeLookup(
    private val contentType: (UserProfile) -> Any?,
    private val items: List<UserProfile>
): Function1<Int, Any?> {
    /**
     * Maps a grid index to its profile's content type. An index outside items throws
     * IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
