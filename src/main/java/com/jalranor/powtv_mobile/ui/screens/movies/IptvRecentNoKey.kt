/*
 * Returns null for any item, giving no explicit key.
 */
package com.jalranor.powtv_mobile.ui.screens.movies

internal object IptvRecentNoKey : (Any?) -> Nothing? {
    override operator fun invoke(item: Any?): Nothing? = null
}
