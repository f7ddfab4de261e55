/*
 * Wraps a callback and one category into a no-argument function that calls
 * onCategoryClick(category).
 */
package com.jalranor.powtv_mobile.ui.screens.livetv

private class CategoryClickAction(private val onCategoryClick: (String) -> Unit, private val category: String) : () -> Unit {
    override fun invoke() {
        this@CategoryClickAction.onCategoryClick(this@CategoryClickAction.category)
    }
}
