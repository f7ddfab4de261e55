/*
 * A shared function that ignores its argument and always returns null.
 */
package com.jalranor.powtv_mobile.ui.screens.livetv

object EpgGuideNoneLambda : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
