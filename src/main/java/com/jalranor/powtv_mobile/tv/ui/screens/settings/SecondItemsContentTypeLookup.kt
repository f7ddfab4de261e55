/*
 * Turns a list index into a content type by applying contentType to that Item7.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

private class SecondItemsContentTypeLookup(
    private val contentType: (Item7) -> Any?,
    private val items: List<Item7>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
