/*
 * Draws the top-bar avatar slot: the profile's avatar at 32 dp when a user profile exists,
 * otherwise a white 24 dp settings icon.
 */
package com.jalranor.powtv_mobile.ui.screens.home

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.model.UserProfile
import com.jalranor.powtv_mobile.ui.components.HomeProfileAvatar

internal class HomeTopBarAvatar(
    private val userProfile: UserProfile?
) {
    @Composable
    operator fun invoke() {
        // A null profile falls back to the icon, which has no content description, so
        // accessibility services treat it as decorative.
        if (userProfile != null) {
            HomeProfileAvatar(profile = userProfile, size = 32.dp)
        } else {
            Icon(
                painter = painterResource(R.drawable.ic_nav_settings),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = Color.White
            )
        }
    }
}
