package com.jalranor.powtv_mobile.ui.screens.livetv

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * A button that toggles the personal list state of a channel.
 */
@Composable
internal fun PersonalListButton(
    onPersonalListClick: () -> Unit,
    isPersonalList: Boolean
) {
    // The tap is only reported. The caller must flip isPersonalList for the icon to change.
    IconButton(onClick = onPersonalListClick) {
        PersonalListContent(isPersonalList = isPersonalList)
    }
}
