package com.jalranor.powtv_mobile.ui.screens.home

// Default content type for category items: none.
object CategoryItemsNullKey : (Any?) -> Any? {
    /**
     * Ignores its argument and returns null for every item passed in.
     */
    override fun invoke(item: Any?): Nothing? = null
}
