/*
 * Shows the profile picker: a grid of circular profile tiles followed by an add tile, driven by
 * the view model's profile list, loading flag and sync progress flows. ProfileSelectionScreen
 * picks one of three views in order: the playlist loading screen while sync progress is non-null,
 * a spinner while loading, and otherwise the grid. Tapping a profile passes it to the view model's
 * selectProfile. Each navigation event the view model emits moves to the main route and drops this
 * screen from the back stack, and the add tile opens the login route.
 */
package com.jalranor.powtv_mobile.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.ui.components.PlaylistLoadingScreen
import com.jalranor.powtv_mobile.ui.components.PowUi
import com.jalranor.powtv_mobile.ui.components.PremiumScreen
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.theme.glassCircle
import com.jalranor.powtv_mobile.ui.utils.bounceClick
import com.jalranor.powtv_mobile.ui.viewmodel.ProfileSelectionViewModel

/**
 * Uses the same 104dp circle and 8dp gap as ProfileItem, so the add tile lines up with the profile
 * tiles in a grid row.
 */
@Composable
private fun AddProfileItem(onClick: () -> Unit) {
    Column(
        modifier =
            Modifier
                .bounceClick(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier =
                Modifier
                    .size(104.dp)
                    .glassCircle(),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.Default.Add,
                stringResource(R.string.add_profile),
                modifier = Modifier.size(46.dp),
                tint = PowUi.accentRed,
            )
        }
        Spacer(Modifier.height(8.dp))
        Text(
            stringResource(R.string.add),
            color = PowUi.textSecond,
            fontSize = 15.sp,
        )
    }
}

@Composable
private fun ProfileItem(
    profile: Profile,
    onClick: () -> Unit,
) {
    Column(
        modifier =
            Modifier
                .bounceClick(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier =
                Modifier
                    .size(104.dp)
                    .border(2.dp, PowUi.accentRed.copy(alpha = 0.45f), CircleShape)
                    .background(Color(profile.color), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // firstOrNull avoids a crash on an empty name: "anna" shows "A", while "" leaves the
            // circle blank.
            Text(
                profile.name
                    .firstOrNull()
                    ?.uppercase() ?: "",
                color = Color.White,
                fontSize = 40.sp,
                fontWeight = FontWeight.Black,
            )
        }
        Spacer(Modifier.height(8.dp))
        // One line with an ellipsis keeps every tile the same height however long the name is.
        Text(
            profile.name,
            color = PowUi.textPrimary.copy(alpha = 0.92f),
            fontSize = 15.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

@Composable
fun ProfileSelectionScreen(
    navController: NavController,
    viewModel: ProfileSelectionViewModel = hiltViewModel(),
) {
    // Each collectAsState read makes this composable recompose whenever the matching flow emits.
    val profiles by viewModel.profiles.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val syncProgress by viewModel.syncProgress.collectAsState()

    // The Unit key starts this collector once, when the screen enters composition, and it runs
    // until the screen leaves. It is declared before the early return below, so navigation events
    // are still handled while the sync loading screen is showing.
    LaunchedEffect(Unit) {
        viewModel.navigationEvent.collect {
            navController.navigate(Screen.Main.route) {
                // Drop the selection screen from the back stack
                popUpTo(Screen.ProfileSelection.route) {
                    inclusive = true
                }
            }
        }
    }

    syncProgress?.let { progress ->
        PlaylistLoadingScreen(progress)
        // Returning here means nothing below is composed while a sync is in progress. The grid
        // appears again once syncProgress goes back to null.
        return
    }

    PremiumScreen {
        if (isLoading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(
                    color = PowUi.accentRed,
                )
            }
        } else {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    stringResource(R.string.choose_playlist),
                    color = PowUi.textPrimary,
                    fontSize = 34.sp,
                    fontWeight = FontWeight.Black,
                )
                Spacer(Modifier.height(28.dp))
                // Adaptive fits as many columns at least 120dp wide as the width allows, so each
                // 104dp tile always fits in its cell.
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(120.dp),
                    modifier = Modifier.fillMaxWidth(),
                    contentPadding = PaddingValues(24.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    items(profiles) { profile ->
                        ProfileItem(profile) { viewModel.selectProfile(profile) }
                    }
                    // The add tile always comes after the profiles. It is shown even when the list
                    // is empty, so a user with no profiles can still create one.
                    item {
                        AddProfileItem {
                            // This navigates without popping, so pressing back from login returns
                            // to this screen.
                            navController.navigate(Screen.Login.route)
                        }
                    }
                }
            }
        }
    }
}
