/*
 * Adapts a per-item key function to take a list index instead.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.login

class IndexedKeyLambda(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
