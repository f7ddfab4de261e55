package com.jalranor.powtv_mobile.tv.ui.screens.profile

internal class WiwProfileEditorItemContentType(
    private val items: List<*>,
) : (Int) -> Any? {
    // Items have no content type; the item is still read before returning null
    override fun invoke(index: Int): Any? {
        // An out-of-range index still throws here, though the value is unused.
        items[index]
        return null
    }
}
