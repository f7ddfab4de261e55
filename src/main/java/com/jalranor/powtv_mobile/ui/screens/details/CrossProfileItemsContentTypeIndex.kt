/*
 * Turns a content-type function over alternates into one that takes an index, by first reading the
 * alternate at that position.
 */
package com.jalranor.powtv_mobile.ui.screens.details

import com.jalranor.powtv_mobile.ui.viewmodel.DetailsViewModel

class CrossProfileItemsContentTypeIndex(
    private val contentType: (DetailsViewModel.CrossProfileAlternate) -> Any?,
    private val items: List<DetailsViewModel.CrossProfileAlternate>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
