/*
 * Renders a form for editing one IPTV profile's name, source URL, Xtream credentials and EPG link,
 * plus a switch for hiding adult categories. The screen asks the injected view model to load the
 * profile for the given id, copies the loaded profile into local text-field state, and sends the
 * edited values back through saveProfileInfo when Save is tapped. Loading, saving, error, success
 * and adult-switch flags all come from the view model's state flows, so the screen only draws what
 * those flows report. After a save reports success, the screen waits briefly and then pops itself
 * off the back stack.
 */
package com.jalranor.powtv_mobile.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.session.LoginType
import com.jalranor.powtv_mobile.ui.components.GlassPrimaryButton
import com.jalranor.powtv_mobile.ui.components.GlassTextField
import com.jalranor.powtv_mobile.ui.components.GlassTopBar
import com.jalranor.powtv_mobile.ui.components.PowUi
import com.jalranor.powtv_mobile.ui.components.PremiumScreen
import com.jalranor.powtv_mobile.ui.theme.PowGlass
import com.jalranor.powtv_mobile.ui.theme.glassPanel
import com.jalranor.powtv_mobile.ui.viewmodel.ProfileInfoEditViewModel
import kotlinx.coroutines.delay

/**
 * Screen entry point. profileId is either a concrete id or the literal "active", which is passed
 * to the view model as null instead of an id.
 */
@Composable
fun ProfileEditInfoScreen(
    navController: NavController,
    profileId: String,
    viewModel: ProfileInfoEditViewModel = hiltViewModel()
) {
    // These are local, editable copies of the profile fields. remember keeps them across
    // recompositions. They start empty and are filled only when profile emits a non-null value,
    // and typing changes only this local state until Save is tapped.
    var name by remember { mutableStateOf("") }
    var url by remember { mutableStateOf("") }
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var epgUrl by remember { mutableStateOf("") }
    // Drives masking of the password field; it is passed inverted as isPassword, so false means
    // masked.
    var passwordVisible by remember { mutableStateOf(false) }

    // Each flow is collected as Compose state, so any emission from the view model recomposes the
    // parts of the screen that read it.
    val profile by viewModel.profile.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val saving by viewModel.saving.collectAsState()
    val error by viewModel.error.collectAsState()
    val success by viewModel.success.collectAsState()
    val adultHidden by viewModel.adultHidden.collectAsState()
    val adultBusy by viewModel.adultBusy.collectAsState()

    // Keyed on profileId, so the load runs on first composition and again only if the id changes;
    // for example, "active" becomes loadProfile(null).
    LaunchedEffect(profileId) {
        viewModel.loadProfile(if (profileId == "active") null else profileId)
    }

    // Keyed on profile, so each newly emitted profile overwrites all five fields and discards
    // unsaved edits. For Xtream profiles url shows xtreamBaseUrl, otherwise m3uUrl. Nulls become
    // "" so text fields never get null, and the credentials are copied whatever the login type.
    LaunchedEffect(profile) {
        profile?.let {
            name = it.name
            url = if (it.loginType == LoginType.XTREAM) it.xtreamBaseUrl ?: "" else it.m3uUrl ?: ""
            username = it.xtreamUsername ?: ""
            password = it.xtreamPassword ?: ""
            epgUrl = it.epgUrl ?: ""
        }
    }

    // Keyed on success: when it turns true, the effect waits 1500 ms so the success row can be
    // seen, then pops. If success changes or the screen leaves composition during the wait, the
    // coroutine is cancelled and the pop never happens.
    LaunchedEffect(success) {
        if (success) {
            delay(1500)
            navController.popBackStack()
        }
    }

    PremiumScreen {
        Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            GlassTopBar(
                title = stringResource(R.string.edit_profile),
                onBack = { navController.popBackStack() }
            )

            // The order of checks matters: the spinner wins while loading. With no profile, the
            // error text shows, or a fallback string if error is null. Only otherwise is the form
            // drawn.
            if (loading) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = PowUi.accentRed)
                }
            } else if (profile == null) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(error ?: stringResource(R.string.profile_not_found), color = PowUi.accentRed)
                }
            } else {
                // profile is a delegated local, so Kotlin cannot smart-cast it after the null
                // check above; hence the safe call.
                val isXtream = profile?.loginType == LoginType.XTREAM

                // The form scrolls as one column, and the navigation-bar inset padding keeps the
                // Save button above the system bar.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 18.dp)
                        .padding(top = 4.dp)
                        .windowInsetsPadding(WindowInsets.navigationBars),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth().glassPanel(PowGlass.shapeLarge).padding(18.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // 1. PROFILE NAME
                        GlassTextField(
                            value = name,
                            onValueChange = { name = it.take(28) }, // max 28 chars
                            label = stringResource(R.string.profile_name),
                        )

                        // 2. IPTV SOURCE / URL
                        GlassTextField(
                            value = url,
                            onValueChange = { url = it },
                            label = stringResource(if (isXtream) R.string.server_url else R.string.m3u_url),
                            keyboardType = KeyboardType.Uri,
                        )

                        // 3. USERNAME & PASSWORD (only Xtream)
                        if (isXtream) {
                            // Username and password fields are composed only for Xtream. For other
                            // profiles their state still holds whatever was copied in and is still
                            // passed to saveProfileInfo.
                            GlassTextField(
                                value = username,
                                onValueChange = { username = it },
                                label = stringResource(R.string.username),
                            )

                            // The trailing button flips passwordVisible, which unmasks or masks
                            // the text on the next recomposition.
                            GlassTextField(
                                value = password,
                                onValueChange = { password = it },
                                label = stringResource(R.string.password),
                                isPassword = !passwordVisible,
                                keyboardType = KeyboardType.Password,
                                trailingIcon = {
                                    IconButton(onClick = { passwordVisible = !passwordVisible }) {
                                        // The icon shows the action that a tap performs, so
                                        // VisibilityOff appears while the password is visible.
                                        Icon(
                                            imageVector = if (passwordVisible) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                                            contentDescription = null,
                                            tint = PowUi.textSecond
                                        )
                                    }
                                }
                            )
                        }

                        // 4. EPG URL (OPTIONAL)
                        GlassTextField(
                            value = epgUrl,
                            onValueChange = { epgUrl = it },
                            label = stringResource(R.string.epg_link_optional),
                            keyboardType = KeyboardType.Uri,
                        )
                    }

                    // Hides or shows again the adult categories of every section at once; taps
                    // are ignored while a change is being written.
                    GlassGroup {
                        // The switch position comes from adultHidden, not local state, so it moves
                        // only when the view model's flow updates; the requested value is
                        // forwarded only when adultBusy is false.
                        SwitchRow(stringResource(R.string.hide_adult_categories), adultHidden) { if (!adultBusy) viewModel.setHideAdult(it) }
                    }

                    // Status Messages
                    if (!error.isNullOrBlank()) {
                        // The !! relies on the isNullOrBlank check just above; blank messages are
                        // treated the same as no error.
                        StatusRow(icon = Icons.Default.Error, color = PowUi.accentRed, text = error!!)
                    }
                    // The success row stays until the delayed pop in the success effect removes
                    // the screen.
                    if (success) {
                        StatusRow(icon = Icons.Default.CheckCircle, color = Color(0xFF4CAF50), text = stringResource(R.string.profile_updated_success))
                    }

                    // Save Button
                    GlassPrimaryButton(
                        text = stringResource(R.string.save),
                        enabled = !saving,
                        loading = saving,
                        onClick = {
                            viewModel.saveProfileInfo(
                                name = name,
                                url = url,
                                username = username,
                                password = password,
                                epgUrl = epgUrl
                            )
                        }
                    )

                    // Bottom gap after Save. That button is disabled only while saving is true and
                    // sends the field values as typed; the name alone is limited, cut to 28
                    // characters by its onValueChange.
                    Spacer(Modifier.height(12.dp))
                }
            }
        }
    }
}

/**
 * Draws a one-line status message with the icon and text tinted the same colour. The icon has no
 * content description because the text carries the message.
 */
@Composable
private fun StatusRow(icon: ImageVector, color: Color, text: String) {
    Row(
        modifier = Modifier.padding(horizontal = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            icon,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = color
        )
        Text(
            text,
            color = color,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
