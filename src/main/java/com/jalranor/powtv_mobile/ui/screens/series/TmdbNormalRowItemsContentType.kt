/*
 * Turns a content-type function on items into one on list indices; an out-of-range index throws.
 */
package com.jalranor.powtv_mobile.ui.screens.series

internal class TmdbNormalRowItemsContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>

) : (Int) -> Any? {
    override fun invoke(it: Int): Any? {
        return contentType(items[it])
    }
}
