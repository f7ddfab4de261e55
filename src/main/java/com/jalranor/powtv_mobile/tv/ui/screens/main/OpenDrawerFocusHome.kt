/*
 * Selects the Home tab, opens the drawer and yields once, then focuses the Home tab entry and
 * moves focus one step right from it.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.main

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.tv.material3.DrawerState
import androidx.tv.material3.DrawerValue
import kotlinx.coroutines.yield

internal suspend fun openDrawerFocusHome(
    drawerState: DrawerState,
    selectedTab: MutableState<TvTab>,
    tabFocusRequesters: Map<TvTab, FocusRequester>,
    focusManager: FocusManager,
) {
    selectedTab.value = TvTab.Home
    drawerState.setValue(DrawerValue.Open)
    yield()
    // runCatching swallows any exception from requestFocus, and a map without a Home requester
    // skips the call.
    runCatching { tabFocusRequesters[TvTab.Home]?.requestFocus() }
    runCatching { focusManager.moveFocus(FocusDirection.Right) }
}
