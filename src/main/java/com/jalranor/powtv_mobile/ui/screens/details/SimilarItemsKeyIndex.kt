/*
 * Turns a key function over similar entries into an index lookup; an index outside the list
 * throws.
 */
package com.jalranor.powtv_mobile.ui.screens.details

import com.jalranor.powtv_mobile.ui.viewmodel.SimilarUi

class SimilarItemsKeyIndex(
    private val key: (SimilarUi) -> Any?,
    private val items: List<SimilarUi>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
