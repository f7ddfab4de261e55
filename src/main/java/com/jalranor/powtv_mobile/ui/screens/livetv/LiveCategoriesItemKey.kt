/*
 * Gives the key for the category at an index by calling key on that entry of items.
 */
package com.jalranor.powtv_mobile.ui.screens.livetv

class LiveCategoriesItemKey(private val key: Function1<String, Any>, private val items: List<String>) :
    Function1<Int, Any> {
    override operator fun invoke(index: Int): Any = key(items[index])
}
