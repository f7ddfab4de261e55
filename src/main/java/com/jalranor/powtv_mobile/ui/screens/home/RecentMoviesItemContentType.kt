/*
 * Turns an index into a content type by applying contentType to items at that index; non-Number
 * arguments fail the cast.
 */
package com.jalranor.powtv_mobile.ui.screens.home

import kotlin.jvm.internal.Lambda

class RecentMoviesItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : Lambda<Any?>(1), (Any?) -> Any? {
    fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }

    override fun invoke(p1: Any?): Any? {
        return invoke((p1 as Number).toInt())
    }
}
