/*
 * Turns a list index into the content type that contentType gives for the entry at that index.
 */
package com.jalranor.powtv_mobile.ui.screens.livetv

class LiveCategoriesItemContentType(
    private val contentType: Function1<String, Any?>,
    private val items: List<String>
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
