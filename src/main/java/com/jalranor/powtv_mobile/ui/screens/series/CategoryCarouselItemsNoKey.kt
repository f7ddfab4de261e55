/*
 * Ignores its argument and returns null for any input.
 */
package com.jalranor.powtv_mobile.ui.screens.series

object CategoryCarouselItemsNoKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
