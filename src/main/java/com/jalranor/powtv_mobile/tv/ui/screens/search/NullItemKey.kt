package com.jalranor.powtv_mobile.tv.ui.screens.search

/**
 * Default per-item lambda of the inlined `items` call — returns null for every item.
 */
object NullItemKey : (Any?) -> Void? {
    /**
     * Null means no custom key, so positions serve as keys.
     */
    override fun invoke(@Suppress("UNUSED_PARAMETER") item: Any?): Void? = null
}
