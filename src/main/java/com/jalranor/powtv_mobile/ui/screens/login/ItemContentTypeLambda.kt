/*
 * Wraps a per-item content-type function so it can be looked up by list index; an index outside
 * items throws.
 */
package com.jalranor.powtv_mobile.ui.screens.login

class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
