package com.jalranor.powtv_mobile.tv.ui.screens.login

// Default content type for lazy list items: always null.
object NullItemKey : (Any?) -> Any? {
    /**
     * Ignores the item, so every item gets the same content type.
     */
    override fun invoke(item: Any?): Any? = null
}
