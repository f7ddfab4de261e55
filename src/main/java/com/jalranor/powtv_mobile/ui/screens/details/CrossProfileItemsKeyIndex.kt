/*
 * Turns a key function over alternates into one that takes an index, by first reading the
 * alternate at that position; an index outside the list throws.
 */
package com.jalranor.powtv_mobile.ui.screens.details

import com.jalranor.powtv_mobile.ui.viewmodel.DetailsViewModel

class CrossProfileItemsKeyIndex(
    private val key: (DetailsViewModel.CrossProfileAlternate) -> Any?,
    private val items: List<DetailsViewModel.CrossProfileAlternate>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
