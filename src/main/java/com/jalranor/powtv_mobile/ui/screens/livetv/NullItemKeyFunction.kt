/*
 * A function object that returns null for any item it receives.
 */
package com.jalranor.powtv_mobile.ui.screens.livetv

private object NullItemKeyFunction : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
