package com.jalranor.powtv_mobile.ui.screens.profile

import com.jalranor.powtv_mobile.data.model.UserProfile

/**
 * Lookup de clés pour les items de la grille
 */
class ItemKeyLookup(private val key: (UserProfile) -> Any, private val items: List<UserProfile>)
: Function1<Int, Any> {
    /**
     * Returned keys must be unique across items, since a lazy grid rejects duplicate keys.
     */
    override operator fun invoke(index: Int): Any {
        return key(items[index])
    }
}
