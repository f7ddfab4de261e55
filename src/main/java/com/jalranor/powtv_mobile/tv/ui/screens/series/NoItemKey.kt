package com.jalranor.powtv_mobile.tv.ui.screens.series

// Default per-item value: every item maps to null.
internal object NoItemKey : (Any?) -> Any? {
    /**
     * Holds no state, so one instance serves every caller.
     */
    override fun invoke(item: Any?): Any? = null
}
