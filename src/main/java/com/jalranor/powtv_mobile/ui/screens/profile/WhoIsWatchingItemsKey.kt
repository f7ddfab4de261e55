package com.jalranor.powtv_mobile.ui.screens.profile

/** Clé d'un élément de la grille à partir de son index. */
private class WhoIsWatchingItemsKey(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any? {
    /**
     * The key comes from the item itself; an index outside items throws.
     */
    override fun invoke(i: Int): Any? = key(items[i])
}
