/*
 * Shows a TV screen for picking a saved profile, shown to the user as a playlist, from a
 * horizontal row of cards followed by an add button, driven by four state flows of
 * ProfileSelectionViewModel. A running sync takes over the whole screen with a progress view.
 * While profiles load, a logo with a loading caption is shown instead of the row. Clicking a card
 * only asks the view model to select it; the onProfileSelected callback fires later, when the view
 * model's navigation event emits. Each card takes remote keys: MENU stores the profile in local
 * state to open a delete confirmation dialog, and D-pad down forwards it to the edit callback.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistPlay
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text as Material3Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.Border
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.Text

import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.session.LoginType
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.tv.ui.components.TvDialogButton
import com.jalranor.powtv_mobile.tv.ui.components.TvPlaylistLoadingScreen
import com.jalranor.powtv_mobile.tv.ui.screens.login.PowtvScanLogo
import com.jalranor.powtv_mobile.ui.viewmodel.ProfileSelectionViewModel

/**
 * Shared palette for the three composables below; the focus styling switches between TextPrimary
 * and dimmed or muted variants.
 */
private val BgDeep    = Color(0xFF000000)
private val AccentRed = Color(0xFFE50914)
private val TextPrimary   = Color.White
private val TextMuted     = Color(0xFF888888)

@Composable
fun TvProfileSelectionScreen(
    onProfileSelected: () -> Unit,
    onAddProfile: () -> Unit,
    onProfileEdit: (Profile) -> Unit = {},
    viewModel: ProfileSelectionViewModel = hiltViewModel()
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so the
    // values recompose the screen only when it is visible.
    val profiles by viewModel.profiles.collectAsStateWithLifecycle()
    val isLoading by viewModel.isLoading.collectAsStateWithLifecycle()
    val syncProgress by viewModel.syncProgress.collectAsStateWithLifecycle()
    val syncingProfileName by viewModel.syncingProfileName.collectAsStateWithLifecycle()

    // Holds the profile awaiting delete confirmation; null means no dialog. It is reset to null on
    // confirm, on cancel and on dismiss.
    var profileToDelete by remember { mutableStateOf<Profile?>(null) }

    // Manage navigation
    LaunchedEffect(Unit) {
        // The emitted value is ignored; every emission triggers one onProfileSelected call. Keyed
        // on Unit, the collector starts once when the screen enters composition and keeps running
        // across recompositions.
        viewModel.navigationEvent.collect {
            onProfileSelected()
        }
    }

    // Because this effect is started before the early return below, navigation events are still
    // handled during a sync.
    if (syncProgress != null) {
        // The !! is needed because a delegated property cannot be smart-cast after the null check.
        // A missing profile name falls back to an empty title.
        TvPlaylistLoadingScreen(
            playlistName = syncingProfileName ?: "",
            progress = syncProgress!!
        )
        // Returning here skips both the list and the delete dialog, so a dialog left open when a
        // sync starts disappears and comes back once syncProgress returns to null.
        return
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(BgDeep),
        contentAlignment = Alignment.Center
    ) {
        // Background effects
        Box(modifier = Modifier.fillMaxSize().background(
            brush = Brush.radialGradient(
                colors = listOf(AccentRed.copy(alpha = 0.18f), Color.Transparent),
                radius = 900f
            )
        ))
        // Darkens toward the bottom: fully transparent at the top, half-opaque black at 60% of the
        // height, and solid black at the bottom edge, laid over the red radial glow.
        Box(modifier = Modifier.fillMaxSize().background(
            brush = Brush.verticalGradient(
                0f to Color.Transparent,
                0.6f to BgDeep.copy(alpha = 0.5f),
                1f to BgDeep
            )
        ))

        // isLoading is checked only after syncProgress, so an active sync wins over the loading
        // state.
        if (isLoading) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                PowtvScanLogo()
                Spacer(modifier = Modifier.height(24.dp))
                Text(
                    text = stringResource(R.string.loading),
                    color = TextMuted,
                    fontSize = 14.sp
                )
            }
        } else {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Logo
                Row(verticalAlignment = Alignment.Bottom) {
                    Text(
                        text = "powtv",
                        color = TextPrimary,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.ExtraBold,
                        letterSpacing = (-0.5).sp
                    )
                    Text(
                        text = ".",
                        color = AccentRed,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                }

                Spacer(modifier = Modifier.height(48.dp))

                // Titre
                Text(
                    text = stringResource(R.string.my_playlists),
                    color = TextPrimary,
                    fontSize = 40.sp,
                    fontWeight = FontWeight.Black,
                    letterSpacing = (-0.5).sp
                )

                Spacer(modifier = Modifier.height(8.dp))

                Text(
                    text = stringResource(R.string.choose_playlist),
                    color = TextMuted,
                    fontSize = 16.sp
                )

                Spacer(modifier = Modifier.height(56.dp))

                // Liste horizontale : bouton "Ajouter" toujours en dernier (sans menu)
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 80.dp),
                    horizontalArrangement = Arrangement.spacedBy(40.dp),
                    modifier = Modifier.wrapContentWidth()
                ) {
                    // Items are keyed by id, so ids must be unique; a duplicate key makes LazyRow
                    // throw. The key also lets a card keep its focus state when the list changes.
                    items(profiles, key = { it.id }) { profile ->
                        TvProfileItem(
                            profile = profile,
                            onClick = { viewModel.selectProfile(profile) },
                            onRequestDelete = { profileToDelete = profile },
                            onRequestEdit = { onProfileEdit(profile) }
                        )
                    }
                    // The add button is always the last item after the profiles, and it is the
                    // only item when the list is empty.
                    item {
                        TvAddProfileItem(onClick = onAddProfile)
                    }
                }

                Spacer(modifier = Modifier.height(40.dp))

                Text(
                    text = stringResource(R.string.playlist_hint_actions),
                    color = TextMuted.copy(alpha = 0.5f),
                    fontSize = 12.sp
                )
            }
        }
    }

    // Dialog confirmation suppression
    profileToDelete?.let { profile ->
        AlertDialog(
            onDismissRequest = { profileToDelete = null },
            title = {
                Material3Text(
                    stringResource(R.string.delete) + " « ${profile.name} » ?",
                    fontWeight = FontWeight.Bold
                )
            },
            text = {
                Material3Text(stringResource(R.string.delete_playlist_confirm))
            },
            confirmButton = {
                TvDialogButton(
                    text = stringResource(R.string.delete),
                    onClick = { viewModel.deleteProfile(profile); profileToDelete = null },
                    isDestructive = true
                )
            },
            dismissButton = {
                TvDialogButton(
                    text = stringResource(R.string.cancel),
                    onClick = { profileToDelete = null }
                )
            },
            containerColor = Color(0xFF1A1A1A),
            titleContentColor = TextPrimary,
            textContentColor = TextMuted
        )
    }
}

/**
 * A profile card that keeps focus state locally. The visible artwork sits in the Box; a
 * transparent focusable Card on top receives remote input and reports focus back through
 * isFocused.
 */
@Composable
fun TvProfileItem(
    profile: Profile,
    onClick: () -> Unit,
    onRequestDelete: () -> Unit,
    onRequestEdit: () -> Unit = {}
) {
    // This single flag drives the border, the extra glow, the icon tint and the name's color and
    // weight, so all of them change together.
    var isFocused by remember { mutableStateOf(false) }

    val shape = RoundedCornerShape(18.dp)

    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // Rectangle
        Box(
            modifier = Modifier
                .size(width = 190.dp, height = 120.dp)
                .clip(shape)
                .then(
                    if (isFocused) Modifier.border(
                        3.dp,
                        Brush.linearGradient(listOf(AccentRed, Color.White, AccentRed)),
                        shape
                    ) else Modifier.border(1.dp, Color.White.copy(alpha = 0.15f), shape)
                ),
            contentAlignment = Alignment.Center
        ) {
            // Background
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        brush = Brush.linearGradient(
                            0.0f to Color(0xFF3A0000),
                            0.5f to Color(0xFF1A0000),
                            1.0f to Color(0xFF050005)
                        ),
                        shape = shape
                    )
                    .then(
                        if (isFocused) Modifier.background(
                            brush = Brush.radialGradient(
                                colors = listOf(AccentRed.copy(alpha = 0.25f), Color.Transparent)
                            ),
                            shape = shape
                        ) else Modifier
                    )
            )

            // Icône type
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // The icon is decorative, so it has no content description; the name below carries
                // the meaning.
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.PlaylistPlay,
                    contentDescription = null,
                    tint = if (isFocused) AccentRed else TextPrimary.copy(alpha = 0.8f),
                    modifier = Modifier.size(40.dp)
                )
                Spacer(modifier = Modifier.height(6.dp))
                // Any login type other than XTREAM, including values added later, is labelled M3U.
                Text(
                    text = if (profile.loginType == LoginType.XTREAM) "XTREAM" else "M3U",
                    color = TextMuted,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            // Card focusable transparente par-dessus (capte la télécommande)
            Card(
                onClick = onClick,
                shape = CardDefaults.shape(shape),
                colors = CardDefaults.colors(containerColor = Color.Transparent),
                scale = CardDefaults.scale(focusedScale = 1f),
                border = CardDefaults.border(
                    border = Border(border = BorderStroke(0.dp, Color.Transparent)),
                    focusedBorder = Border(border = BorderStroke(0.dp, Color.Transparent))
                ),
                modifier = Modifier
                    .fillMaxSize()
                    .onFocusChanged { isFocused = it.isFocused }
                    .onPreviewKeyEvent { event ->
                        val k = event.nativeKeyEvent
                        when {
                            // Only key-down events are acted on. Key-up events return false, so
                            // they keep flowing to the Card's normal handling.
                            k.action != android.view.KeyEvent.ACTION_DOWN -> false
                            // Returning true consumes the key, so the card does not also treat it
                            // as a click.
                            k.keyCode == android.view.KeyEvent.KEYCODE_MENU -> {
                                // Touche MENU de la télécommande -> suppression (captée avant la gestion focus d'Android).
                                onRequestDelete(); true
                            }
                            // Consuming D-pad down means focus can never move below a profile
                            // card; the press always opens editing instead.
                            k.keyCode == android.view.KeyEvent.KEYCODE_DPAD_DOWN -> {
                                onRequestEdit(); true
                            }
                            else -> false
                        }
                    }
            ) {}
        }

        // Spacing between the card and the single-line name under it.
        Spacer(modifier = Modifier.height(16.dp))

        // The name is limited to one line and cut with an ellipsis if it overflows; focus turns it
        // bold and fully opaque.
        Text(
            text = profile.name,
            color = if (isFocused) TextPrimary else TextPrimary.copy(alpha = 0.7f),
            fontSize = 15.sp,
            fontWeight = if (isFocused) FontWeight.Bold else FontWeight.Normal,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * The trailing add button, a circle 120 dp across. It uses the same transparent-Card pattern as
 * TvProfileItem but handles no keys, so MENU and D-pad down behave normally here.
 */
@Composable
fun TvAddProfileItem(onClick: () -> Unit) {
    // Focus state driving the circle's border width and color, its fill, the plus sign and the
    // label.
    var isFocused by remember { mutableStateOf(false) }

    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            modifier = Modifier
                .size(120.dp)
                .clip(CircleShape)
                .border(
                    width = if (isFocused) 2.dp else 1.dp,
                    color = if (isFocused) Color.White else Color.White.copy(alpha = 0.2f),
                    shape = CircleShape
                )
                .background(
                    color = if (isFocused) Color.White.copy(alpha = 0.08f) else Color.White.copy(alpha = 0.04f),
                    shape = CircleShape
                ),
            contentAlignment = Alignment.Center
        ) {
            // The Card fills the circle, is clipped to CircleShape and has its focus zoom and
            // borders neutralised, so the outer Box's border alone shows focus.
            Card(
                onClick = onClick,
                shape = CardDefaults.shape(CircleShape),
                colors = CardDefaults.colors(containerColor = Color.Transparent),
                scale = CardDefaults.scale(focusedScale = 1f),
                border = CardDefaults.border(
                    border = Border(border = BorderStroke(0.dp, Color.Transparent)),
                    focusedBorder = Border(border = BorderStroke(0.dp, Color.Transparent))
                ),
                modifier = Modifier
                    .fillMaxSize()
                    .onFocusChanged { isFocused = it.isFocused }
            ) {
                // Centers the plus sign inside the clickable area so the whole circle responds to
                // a click.
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "+",
                        color = if (isFocused) TextPrimary else TextPrimary.copy(alpha = 0.5f),
                        fontSize = 40.sp,
                        fontWeight = FontWeight.Thin
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        // The label under the circle turns from muted to primary and bold on focus, matching the
        // profile cards.
        Text(
            text = stringResource(R.string.add),
            color = if (isFocused) TextPrimary else TextMuted,
            fontSize = 15.sp,
            fontWeight = if (isFocused) FontWeight.Bold else FontWeight.Normal
        )
    }
}
