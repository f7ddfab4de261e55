/*
 * Key function that yields null for every item, whatever it is.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.movies

object NullItemKey : (Any?) -> Nothing?  {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
