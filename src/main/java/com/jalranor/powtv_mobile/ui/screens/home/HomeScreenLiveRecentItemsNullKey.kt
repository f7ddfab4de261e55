package com.jalranor.powtv_mobile.ui.screens.home

// Default content type for every item: none.
class HomeScreenLiveRecentItemsNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null

    /**
     * Holds no state, so one shared instance serves every caller.
     */
    companion object {
        @JvmField
        val INSTANCE = HomeScreenLiveRecentItemsNullKey()
    }
}
