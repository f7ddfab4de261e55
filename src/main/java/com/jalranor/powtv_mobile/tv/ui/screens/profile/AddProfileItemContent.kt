/*
 * Renders the add-profile entry as a lazy list item by handing the stored callback to
 * TvAddProfileItem.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// TvProfileSelectionScreen
class AddProfileItemContent(private val onAddProfile: () -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        TvAddProfileItem(onAddProfile)
    }
}
