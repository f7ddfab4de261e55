/*
 * Turns a per-item key selector into a lookup by index into the given list.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.details

import com.jalranor.powtv_mobile.ui.viewmodel.SimilarUi

internal class SimilarItemsKey(
    private val key: (SimilarUi) -> Any,
    private val items: List<SimilarUi>
) : Function1<Int, Any> {
    override fun invoke(index: Int) = key(items[index])
}
