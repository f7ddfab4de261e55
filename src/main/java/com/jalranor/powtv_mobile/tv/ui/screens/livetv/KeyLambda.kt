/*
 * Adapts a per-item key function into a key lookup by list index.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

class KeyLambda(private val key: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
