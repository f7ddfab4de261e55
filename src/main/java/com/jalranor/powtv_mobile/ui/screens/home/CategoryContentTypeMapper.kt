/*
 * Adapts a per-item content-type function to take a lazy-list index, looking up the item at that
 * index first; a non-Number index throws ClassCastException.
 */
package com.jalranor.powtv_mobile.ui.screens.home

class CategoryContentTypeMapper(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Any?) -> Any? {

    override fun invoke(index: Any?): Any? {
        return invoke((index as Number).toInt())
    }

    operator fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
