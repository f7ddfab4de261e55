package com.jalranor.powtv_mobile.ui.screens.profile

/** Type de contenu par défaut d'un élément de la grille : aucun. */
private class WhoIsWatchingItemsNullContentType : (Any?) -> Any? {
    /**
     * Every item gets the same null content type, whatever the item is.
     */
    override fun invoke(item: Any?): Any? = null
}
