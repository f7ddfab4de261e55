/*
 * Adapts a per-item content type function to take a list index instead.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.login

class IndexedContentTypeLambda(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
