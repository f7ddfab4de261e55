/*
 * Per-item content-type function that ignores its argument and always returns null, shared through
 * the single INSTANCE.
 */
package com.jalranor.powtv_mobile.ui.screens.home

import kotlin.jvm.internal.Lambda

class RecentMoviesDefaultContentType : Lambda<Nothing?>(1), (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }

    companion object {
        @JvmField
        val INSTANCE = RecentMoviesDefaultContentType()
    }
}
