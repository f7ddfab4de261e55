/*
 * Returns null for any index; an out-of-range index throws from items[index].
 */
package com.jalranor.powtv_mobile.tv.ui.components

internal class TvEpgItemType(private val items: List<*>) : (Int) -> Any? { override fun invoke(index: Int): Any? { items[index]; return null } }
