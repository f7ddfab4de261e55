/*
 * Click handler for a similar-title card that passes on the item's local id and type, and does
 * nothing when the local id is -1.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.details

import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.ui.viewmodel.SimilarUi

internal class SimilarItemClick(
    private val similar: SimilarUi,
    private val onItemClick: (Int, StreamType) -> Unit
) : () -> Unit {
    override fun invoke() {
        if (similar.localId != -1) {
            onItemClick(similar.localId, similar.type)
        }
    }

}
