/*
 * A shared item function that ignores its argument and always returns null.
 */
package com.jalranor.powtv_mobile.ui.screens.login

object NullItemLambda : (Any?) -> Nothing? {
    override operator fun invoke(item: Any?): Nothing? {
        return null
    }
}
