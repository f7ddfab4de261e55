package com.jalranor.powtv_mobile.tv.ui.screens.livetv

// Type de contenu : le même (null) pour tous les items
class ChannelsItemContentType(
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * All items share one null content type, so the layout treats every item as the same kind.
     */
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
