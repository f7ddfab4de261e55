/*
 * Adapts a per-item content-type function to one taking a list index.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.series

internal class ContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
