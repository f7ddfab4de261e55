/*
 * Turns a list index into a content type by applying contentType to that Item5.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

private class FirstItemsContentTypeLookup(
    private val contentType: (Item5) -> Any?,
    private val items: List<Item5>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
