/*
 * Content type function that returns null for every similar item.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.details

import com.jalranor.powtv_mobile.ui.viewmodel.SimilarUi

internal object SimilarItemsDefaultContentType : (SimilarUi) -> Nothing? {
    override fun invoke(item: SimilarUi) = null
}
