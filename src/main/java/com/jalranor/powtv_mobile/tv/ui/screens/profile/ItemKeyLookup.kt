/*
 * Turns a list index into an item key by applying the key function to that index's profile.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.profile

import com.jalranor.powtv_mobile.data.model.Profile

// TvProfileSelectionScreen
class ItemKeyLookup(private val keys: (Profile) -> Any?, private val items: List<Profile>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = keys(items[index])
}
