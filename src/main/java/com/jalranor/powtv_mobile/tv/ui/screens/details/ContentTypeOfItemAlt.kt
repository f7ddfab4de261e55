/*
 * Maps an index to its item, then applies the content-type function to it.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.details

internal class ContentTypeOfItemAlt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
