/*
 * Returns no content type for any index; items[idx] still throws out of range.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

internal class CategoryNoContentType(
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? {
        items[idx]
        return null
    }
}
