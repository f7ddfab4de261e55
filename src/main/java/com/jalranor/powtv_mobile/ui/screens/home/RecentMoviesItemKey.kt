/*
 * Maps an index to a list key by applying key to items at that index; non-Number arguments fail
 * the cast.
 */
package com.jalranor.powtv_mobile.ui.screens.home

import kotlin.jvm.internal.Lambda

class RecentMoviesItemKey(
    private val key: (Any?) -> Any,
    private val items: List<*>
) : Lambda<Any?>(1), (Any?) -> Any? {
    override fun invoke(it: Any?): Any? {
        return invoke((it as Number).toInt())
    }

    fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
