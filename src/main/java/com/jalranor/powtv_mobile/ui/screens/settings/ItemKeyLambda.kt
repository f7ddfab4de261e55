/*
 * Turns an index-only key request into a call to the key function with both the index and the item
 * at that index.
 */
package com.jalranor.powtv_mobile.ui.screens.settings

public class ItemKeyLambda(private val key: (Int, CategoryVisibilityUi) -> Any, private val items: List<CategoryVisibilityUi>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return this.key(
            index,
            this.items[index]
        )
    }
}
