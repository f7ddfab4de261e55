package com.jalranor.powtv_mobile.ui.screens.series

/** Default content type for row items: none. */
internal object TmdbNormalRowItemsNoContentType : (Any?) -> Nothing? {
    /**
     * Returning null gives every row item the same content type.
     */
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
