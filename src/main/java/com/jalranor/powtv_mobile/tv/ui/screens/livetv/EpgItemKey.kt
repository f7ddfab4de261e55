/*
 * Turns an (index, item) key function into an index-only lookup.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

class EpgItemKey<T>(private val key: (Int, T) -> Any, private val items: List<T>)  :
  (Int) -> Any {
    override operator fun invoke(index: Int): Any = key(index, items[index])
}
