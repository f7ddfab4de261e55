/*
 * Index-only key over items; a null item throws at the !! assertion.
 */
package com.jalranor.powtv_mobile.tv.ui.components

internal class TvEpgItemKey(private val key: (index: Int, item: Any) -> Any, private val items: List<*>) : (Int) -> Any { override fun invoke(index: Int): Any = key(index, items[index]!!) }
