/*
 * Draws the red underline of the tab row under the tab whose index selectedTab holds. That index
 * must lie within tabPositions, so with two tabs only 0 or 1 are valid.
 */
package com.jalranor.powtv_mobile.ui.screens.login

import androidx.compose.material3.TabPosition
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier

@Composable
internal fun TabIndicatorContent(
    tabPositions: List<TabPosition>,
    selectedTab: MutableIntState,
) {
    TabRowDefaults.SecondaryIndicator(
        modifier = Modifier.tabIndicatorOffset(tabPositions[selectedTab.intValue]),
        color = AccentRed,
    )
}
