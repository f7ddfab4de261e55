/*
 * Returns null for any index; an out-of-range index still throws from items[index].
 */
package com.jalranor.powtv_mobile.tv.ui.components

internal class CategoryRailItemType(
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? { items[index]; return null }
}
