/*
 * Turns a per-item key function into an index lookup over items.
 */
package com.jalranor.powtv_mobile.ui.screens.login

class ItemKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
