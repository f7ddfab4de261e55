package com.jalranor.powtv_mobile.ui.screens.profile

/**
 * Default content type for the avatar grid items: always null.
 */
object ProfileEditorItemsDefaultKey : (Any?) -> Any? {

    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
