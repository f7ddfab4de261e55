package com.jalranor.powtv_mobile.ui.components

/** contentType do item no índice dado, obtido aplicando `contentType` ao modelo. */
class ItemContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * Follows the same index rule as ItemKeyAt; null results all share one content type.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
