/*
 * Turns a per-item content type function into a lookup by index into the given list.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.details

import com.jalranor.powtv_mobile.ui.viewmodel.SimilarUi

internal class SimilarItemsContentType(
    private val contentType: (SimilarUi) -> Any?,
    private val items: List<SimilarUi>
) : Function1<Int, Any?> {
    override fun invoke(index: Int) = contentType(items[index])

}
