package com.jalranor.powtv_mobile.ui.screens.profile

/** Type de contenu d'un élément de la grille à partir de son index. */
private class WhoIsWatchingItemsContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    /**
     * Same index-to-item lookup as the key; i must lie within items.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
