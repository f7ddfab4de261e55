package com.jalranor.powtv_mobile.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.jalranor.powtv_mobile.data.model.UserProfile
import com.jalranor.powtv_mobile.ui.components.ShimmerEffect

internal class HeroTopBarItem(
    private val heroHeight: Float,
    private val activeUserProfileState: State<UserProfile?>,
    private val showProfileSheetState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // The box uses the same heroHeight-in-dp rule as HeroSectionItem. The black background
        // shows through wherever the shimmer is see-through.
        Box(
            Modifier
                .fillMaxWidth()
                .height(heroHeight.dp)
                .background(Color.Black),
            contentAlignment = Alignment.TopStart
        ) {
            // This is drawn first, so it sits under the top bar in the Box's stacking order.
            ShimmerEffect(modifier = Modifier.fillMaxSize())
            // This child's own align(TopCenter) overrides the box's TopStart default, which
            // centres the bar horizontally.
            HomeTopBar(
                modifier = Modifier.align(Alignment.TopCenter),
                activeUserProfile = activeUserProfileState.value,
                onShowProfileSheet = { showProfileSheetState.value = true }
            )
        }
    }
}
