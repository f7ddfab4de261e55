/*
 * Opens the drawer and yields once, then requests focus on the LiveTv tab's requester if the map
 * holds one, ignoring any thrown exception.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.main

import androidx.compose.ui.focus.FocusRequester
import androidx.tv.material3.DrawerState
import androidx.tv.material3.DrawerValue
import kotlinx.coroutines.yield

internal suspend fun openDrawerFocusLiveTv(
    drawerState: DrawerState,
    tabFocusRequesters: Map<TvTab, FocusRequester>,
) {
    drawerState.setValue(DrawerValue.Open)
    yield()
    runCatching { tabFocusRequesters[TvTab.LiveTv]?.requestFocus() }
}
