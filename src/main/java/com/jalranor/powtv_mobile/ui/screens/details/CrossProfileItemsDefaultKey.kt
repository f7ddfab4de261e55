package com.jalranor.powtv_mobile.ui.screens.details

/** Default per-item function for the cross-profile list; yields null for every item. */
class CrossProfileItemsDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null

    /**
     * Stateless, so this one shared instance can serve every caller.
     */
    companion object {
        @JvmField
        val INSTANCE = CrossProfileItemsDefaultKey()
    }
}
