/*
 * Renders the login item of a lazy list as a panel with two tabs: one for the device and one for
 * the email account. The class holds State objects for the signed-in user, the device and the
 * licence check, and reads their values during composition, so any change to them recomposes the
 * panel. The chosen tab lives in one remembered integer that both the tab row and the panel read.
 * An effect keyed on the current user value runs each time that value changes. The account tab
 * shows either the signed-in email with licence text and a logout button, or a login form; both
 * actions go to LoginViewModel.
 */
package com.jalranor.powtv_mobile.ui.screens.login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.model.AuthUser
import com.jalranor.powtv_mobile.data.model.DeviceInfo
import com.jalranor.powtv_mobile.data.model.LicenseCheckResponse
import com.jalranor.powtv_mobile.data.model.ProprietaireLicence
import com.jalranor.powtv_mobile.ui.theme.glassPanel
import com.jalranor.powtv_mobile.ui.viewmodel.LoginViewModel

import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeStyle

/**
 * Holds State handles rather than plain values, so the composable below always reads the latest
 * user, device and licence. The haze state and style are passed on unchanged to the login button
 * for its glass look.
 */
class LoginScreenItemContent(
    private val currentUser: State<AuthUser?>,
    private val deviceInfo: State<DeviceInfo?>,
    private val viewModel: LoginViewModel,
    private val hazeState: HazeState,
    private val redLiquidGlass: HazeStyle,
    private val licence: State<LicenseCheckResponse?>
) {

    /**
     * Declared as an extension on LazyItemScope, so it can only be called inside a lazy list item
     * block. It emits a tab row followed by a content panel as siblings in that item. The same
     * selectedIndex drives the tab highlight, the indicator position and which branch of the panel
     * is composed.
     */
    @Composable
    fun LazyItemScope.invoke() {
        // Starts at 0, the device tab. Only two tabs are built, so every write keeps it at 0 or 1.
        // That matters because the indicator indexes tabPositions with it. The value survives
        // recomposition but not removal of this item from composition.
        val selectedIndex = remember { androidx.compose.runtime.mutableIntStateOf(0) }

        // A signed-in user is shown the account tab (1).
        LaunchedEffect(currentUser.value) { tabSelectEffect(currentUser, selectedIndex) }
        // The default indicator is replaced with a custom one. The tab background also changes
        // with selection: the selected tab gets the RedTint fill and the other stays transparent.
        TabRow(
            selectedTabIndex = selectedIndex.intValue,
            modifier = Modifier.padding(bottom = 20.dp),
            containerColor = Color.Transparent,
            contentColor = TextPri,
            indicator = @Composable { tabPositions ->
                val left = tabPositions[selectedIndex.intValue].left
                // Draws a 1dp line under the selected tab. It fills the row, pins to the
                // bottom-left, shifts right by the tab's left edge and takes the tab's width. For
                // example, a tab spanning 120dp to 240dp gives a 120dp-wide line starting at
                // 120dp.
                val right = tabPositions[selectedIndex.intValue].right
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .wrapContentSize(Alignment.BottomStart)
                        .offset(x = left)
                        .width(right - left)
                        .height(1.dp)
                        .background(AccentRed)
                )
            }
        ) { repeat(2) { index ->
            Tab(
                selected = selectedIndex.intValue == index,
                onClick = { selectedIndex.intValue = index },
                text = {
                    Text(
                        if (index == 0) "CODE" else "EMAIL",
                        fontSize = 11.sp, fontWeight = FontWeight.Bold,
                        color = if (selectedIndex.intValue == index) TextPri else TextMuted
                    )
                },
                modifier = Modifier.background(if (selectedIndex.intValue == index) RedTint else Color.Transparent)
            )
        } }

        // The glass panel is always drawn with its padding, even when the selected branch shows
        // nothing. Tab 0 shows device details, and any other index shows the account branch.
        Box(Modifier.fillMaxWidth().glassPanel(shape = RoundedCornerShape(24.dp)).padding(20.dp), contentAlignment = Alignment.TopStart) {
            // Contenu
            if (selectedIndex.intValue == 0) {
                // While deviceInfo is null, the device tab leaves the panel empty. No placeholder
                // or loading text is shown. The two !! reads below depend on this check.
                if (deviceInfo.value != null) {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            stringResource(R.string.your_device).uppercase(),
                            color = TextSec,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 2.sp
                        )
                        Spacer(Modifier.height(16.dp))

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceEvenly,
                            verticalAlignment = Alignment.Top
                        ) {
                            // Shows the device's MAC address under the device-id label. The two
                            // chips share the row with SpaceEvenly, so the divider between them
                            // stays centred.
                            DeviceChip(
                                key = stringResource(R.string.device_id).uppercase(),
                                value = deviceInfo.value!!.macAddress
                            )
                            // A 1dp by 36dp vertical rule that separates the two chips.
                            Box(
                                Modifier
                                    .width(1.dp)
                                    .height(36.dp)
                                    .background(BorderDim))
                            // A device with no key shows an em dash instead of an empty chip.
                            DeviceChip(
                                key = stringResource(R.string.device_key).uppercase(),
                                value = deviceInfo.value!!.deviceKey ?: "—"
                            )
                        }

                        Spacer(Modifier.height(16.dp))

                        HorizontalDivider(color = BorderDim)

                        Spacer(Modifier.height(16.dp))

                        Text(
                            stringResource(R.string.manage_devices_info),
                            color = TextSec,
                            fontSize = 12.sp,
                            textAlign = TextAlign.Center,
                            lineHeight = 16.sp
                        )
                    }
                }
            } else {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    // A non-null user selects the signed-in view. When the user becomes null, the
                    // login form is composed in its place.
                    if (currentUser.value != null) {
                        Text(
                            stringResource(R.string.account_connected),
                            color = TextSec,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 2.sp
                        )
                        Spacer(Modifier.height(12.dp))
                        Text(
                            currentUser.value!!.email,
                            color = TextPri,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(Modifier.height(8.dp))
                        Text(
                            stringResource(R.string.device_linked_info),
                            color = TextSec,
                            fontSize = 13.sp,
                            textAlign = TextAlign.Center
                        )
                            // The licence note depends only on who owns the licence. A null
                            // licence, a null owner or any other value falls through to the empty
                            // else branch, so no licence text appears.
                            when (licence.value?.proprietaireLicence) {
                                ProprietaireLicence.COMPTE -> {
                                    Spacer(Modifier.height(14.dp))
                                    Text(
                                        stringResource(R.string.license_lifetime_account),
                                        color = AccentRed, fontSize = 14.sp, fontWeight = FontWeight.Bold
                                    )
                                    Spacer(Modifier.height(4.dp))
                                    Text(
                                        stringResource(R.string.license_account_covers),
                                        color = TextSec, fontSize = 12.sp, textAlign = TextAlign.Center,
                                        lineHeight = 16.sp
                                    )
                                    // A null flag counts as false, so the unlink warning shows
                                    // only when the licence check states it explicitly.
                                    if (licence.value?.perdLaLicenceSiRetireDuCompte == true) {
                                        Spacer(Modifier.height(4.dp))
                                        Text(
                                            stringResource(R.string.license_lost_if_unlinked),
                                            color = TextSec, fontSize = 12.sp, textAlign = TextAlign.Center,
                                            lineHeight = 16.sp
                                        )
                                    }
                                }
                                // A device-owned licence shows the device-kept text and has no
                                // unlink warning.
                                ProprietaireLicence.APPAREIL -> {
                                    Spacer(Modifier.height(14.dp))
                                    Text(
                                        stringResource(R.string.license_lifetime_device),
                                        color = AccentRed, fontSize = 14.sp, fontWeight = FontWeight.Bold
                                    )
                                    Spacer(Modifier.height(4.dp))
                                    Text(
                                        stringResource(R.string.license_device_kept),
                                        color = TextSec, fontSize = 12.sp, textAlign = TextAlign.Center,
                                        lineHeight = 16.sp
                                    )
                                }
                                else -> {}
                            }
                        Spacer(Modifier.height(20.dp))
                        // Calls logoutEmail and does nothing else here. The panel changes to the
                        // form only once currentUser becomes null.
                        OutlinedButton(
                            onClick = { viewModel.logoutEmail() },
                            colors = ButtonDefaults.outlinedButtonColors(
                                contentColor = AccentRed
                            ),
                            border = androidx.compose.foundation.BorderStroke(1.dp, AccentRed),
                            content = { Text(stringResource(R.string.disconnect), fontWeight = FontWeight.Bold) }
                        )
                    } else {
                        // These form values are remembered inside a conditional branch. Compose
                        // forgets them whenever the branch leaves composition, for example when
                        // the user switches to the CODE tab or signs in. The fields then come back
                        // empty.
                        var email by remember { mutableStateOf("") }
                        var rawPassword by remember { mutableStateOf("") }
                        var showPassword by remember { mutableStateOf(false) }
                        Text(
                            stringResource(R.string.powtv_login),
                            color = TextSec,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 2.sp
                        )
                        Spacer(Modifier.height(16.dp))
                        val fieldShape = RoundedCornerShape(14.dp)
                        // One colour set is shared by both fields so their borders, labels and
                        // cursor match. The leading icons are given an explicit TextMuted tint,
                        // which takes precedence over the leading-icon colours defined here.
                        val fieldColors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = TextPri,
                            unfocusedTextColor = TextPri,
                            focusedBorderColor = AccentRed,
                            unfocusedBorderColor = BorderDim,
                            focusedLeadingIconColor = AccentRed,
                            unfocusedLeadingIconColor = TextMuted,
                            focusedTrailingIconColor = TextSec,
                            unfocusedTrailingIconColor = TextMuted,
                            focusedLabelColor = AccentRed,
                            unfocusedLabelColor = TextMuted,
                            cursorColor = AccentRed
                        )
                        OutlinedTextField(
                            value = email,
                            onValueChange = { email = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text(stringResource(R.string.email)) },
                            leadingIcon = {
                                Icon(
                                    Icons.Default.Email,
                                    null,
                                    tint = TextMuted,
                                    modifier = Modifier.size(18.dp)
                                )
                            },
                            singleLine = true,
                            shape = fieldShape,
                            colors = fieldColors
                        )
                        Spacer(Modifier.height(12.dp))
                        // The password stays masked with PasswordVisualTransformation until the
                        // trailing button flips showPassword. Only the display changes;
                        // rawPassword always holds the typed text.
                        OutlinedTextField(
                            value = rawPassword,
                            onValueChange = { rawPassword = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text(stringResource(R.string.password)) },
                            leadingIcon = {
                                Icon(
                                    Icons.Default.Lock,
                                    null,
                                    tint = TextMuted,
                                    modifier = Modifier.size(18.dp)
                                )
                            },
                            trailingIcon = {
                                IconButton(onClick = { showPassword = !showPassword }) {
                                    // The icon shows the action the tap will take: VisibilityOff
                                    // while the text is visible, and Visibility while it is
                                    // masked.
                                    Icon(
                                        if (showPassword) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                                        null,
                                        tint = TextMuted,
                                        modifier = Modifier.size(18.dp)
                                    )
                                }
                            },
                            visualTransformation = if (showPassword) VisualTransformation.None else PasswordVisualTransformation(),
                            singleLine = true,
                            shape = fieldShape,
                            colors = fieldColors
                        )
                        Spacer(Modifier.height(12.dp))
                        // A passive hint with no click handler. It is centred on its own, although
                        // the column already centres its children.
                        Text(
                            modifier = Modifier
                                .align(Alignment.CenterHorizontally),
                            text = stringResource(R.string.forgot_password_info),
                            color = TextSec,
                            fontSize = 11.sp,
                            textAlign = TextAlign.Center
                        )
                        Spacer(Modifier.height(20.dp))
                        // Sends the email and password exactly as typed, including empty strings,
                        // because no checking happens in this composable. The result reaches this
                        // screen only through the State values it reads, such as currentUser.
                        PremiumButton(
                            text = stringResource(R.string.login),
                            onClick = { viewModel.loginWithEmail(email, rawPassword) },
                            hazeState = hazeState,
                            hazeStyle = redLiquidGlass
                        )
                    }
                }
            }
        }
    }
}
