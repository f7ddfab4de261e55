/*
 * Maps a lazy list index to the content type of the string at that index.
 */
package com.jalranor.powtv_mobile.ui.screens.livetv

private class ItemContentTypeLookup(
    private val contentType: (String) -> Any?,
    private val items: List<String>,
) {
    operator fun invoke(it: Int) = contentType(items[it])
}
