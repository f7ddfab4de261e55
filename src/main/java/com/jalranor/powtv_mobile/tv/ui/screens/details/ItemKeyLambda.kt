/*
 * Turns a per-item key function into an index-based key lookup over a list.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.details

private class ItemKeyLambda(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {

    override fun invoke(idx: Int): Any = key(items[idx])
}
