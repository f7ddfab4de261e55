package com.jalranor.powtv_mobile.ui.screens.login

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import com.jalranor.powtv_mobile.data.model.AuthUser
import kotlinx.coroutines.CoroutineScope

/**
 * Switches to the PowTV-account tab when a user is already signed in.
 */
internal suspend fun CoroutineScope.tabSelectEffect(
    currentUser: State<AuthUser?>,
    selectedTab: MutableIntState,
) {
    // Index 1 is the PowTV-account tab. With no signed-in user the current tab is left unchanged.
    if (currentUser.value != null)
        selectedTab.intValue = 1
}
