/*
 * Key function that returns null for any item it gets.
 */
package com.jalranor.powtv_mobile.ui.screens.home

object FeaturedCarouselItemsKeyDefault : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
