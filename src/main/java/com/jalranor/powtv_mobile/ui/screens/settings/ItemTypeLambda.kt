/*
 * Gives every index a null content type; the items lookup still fails for an index out of range.
 */
package com.jalranor.powtv_mobile.ui.screens.settings

public class ItemTypeLambda(private val items: List<CategoryVisibilityUi>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        this.items[index]
        return null
    }
}
