/*
 * Turns a content-type function over similar entries into one that takes an index, by first
 * reading the entry at that position.
 */
package com.jalranor.powtv_mobile.ui.screens.details

import com.jalranor.powtv_mobile.ui.viewmodel.SimilarUi

class SimilarItemsContentTypeIndex(
    private val contentType: (SimilarUi) -> Any?,
    private val items: List<SimilarUi>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
