package com.jalranor.powtv_mobile.ui.screens.livetv

// Default for a lazy list item: no value for any item
private class NullItemKey {
    /**
     * Always returns null whatever the argument, so items get no key.
     */
    @Suppress("UNUSED_PARAMETER")
    operator fun invoke(it: Any?) = null
}
