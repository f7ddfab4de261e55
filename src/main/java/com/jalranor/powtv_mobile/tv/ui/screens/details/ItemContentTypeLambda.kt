/*
 * Adapts a per-item content-type function into an index-based lookup over a fixed list.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.details

private class ItemContentTypeLambda(
    private val contentType: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {

    override fun invoke(idx: Int): Any = contentType(items[idx])
}
