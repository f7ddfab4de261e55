/*
 * Edits one playlist profile on TV. The screen asks the view model to load the profile, copies the
 * loaded values into local field state, lets the user edit them, and sends all five values back
 * through `saveProfileInfo`. Three effects set the order of events: load when `profileId` changes,
 * refill the fields whenever `profile` emits, and go back a short time after `success` turns true.
 * While loading, or when no profile was found, a single message replaces the form. `saving` blocks
 * a second submit and changes the save button's label.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Text
import com.jalranor.powtv_mobile.data.session.LoginType
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.tv.ui.components.CustomTvTextField
import com.jalranor.powtv_mobile.ui.viewmodel.ProfileInfoEditViewModel
import kotlinx.coroutines.delay

/**
 * Édition d'une playlist sur TV : nom, adresse (serveur Xtream ou lien M3U), identifiants Xtream
 * et lien EPG. [profileId] « active » désigne la playlist active. Après l'enregistrement, retour
 * par [onBack].
 */
@Composable
fun TvProfileEditScreen(
    profileId: String,
    onBack: () -> Unit,
    viewModel: ProfileInfoEditViewModel = hiltViewModel(),
) {
    // The field values belong to this screen until save. They start empty and are replaced by the
    // loaded profile's values. Edits change only these states, never the view model's `profile`.
    var name by remember { mutableStateOf("") }
    var url by remember { mutableStateOf("") }
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var epgUrl by remember { mutableStateOf("") }

    // `loading` and `profile` decide which branch of the content `when` is drawn. `error`,
    // `success` and `saving` only add messages or change the save button.
    val profile by viewModel.profile.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val saving by viewModel.saving.collectAsState()
    val error by viewModel.error.collectAsState()
    val success by viewModel.success.collectAsState()
    // This is attached to the name field and requested once the profile's values are copied in, so
    // the D-pad starts on the first field.
    val firstFocus = remember { FocusRequester() }

    // The effect runs again only when `profileId` changes. `takeUnless` sends null for the special
    // values, for example "active" → null and "abc" → "abc".
    LaunchedEffect(profileId) {
        // « active » (ou un id vide) désigne la playlist active.
        viewModel.loadProfile(profileId.takeUnless { it == "active" || it.isBlank() })
    }

    // Les champs reprennent les valeurs chargées.
    LaunchedEffect(profile) {
        // Any non-null emission of `profile` overwrites all five fields, so a reload throws away
        // unsaved edits. A null profile leaves the fields as they are.
        profile?.let {
            name = it.name
            // The single address field shows the Xtream server for XTREAM logins and the M3U link
            // for every other login type. A missing value becomes "".
            url = if (it.loginType == LoginType.XTREAM) it.xtreamBaseUrl ?: "" else it.m3uUrl ?: ""
            username = it.xtreamUsername ?: ""
            password = it.xtreamPassword ?: ""
            epgUrl = it.epgUrl ?: ""
            // `requestFocus` throws if the requester is not attached yet, for example while the
            // loading branch is still on screen. The failure is swallowed and focus stays where it
            // was.
            runCatching { firstFocus.requestFocus() }
        }
    }

    // Le message de réussite reste 1,5 s, puis retour.
    LaunchedEffect(success) {
        // If `success` becomes false again, or the screen leaves composition within the 1500 ms,
        // the effect is cancelled and `onBack` is not called.
        if (success) {
            delay(1500)
            onBack()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .padding(horizontal = 80.dp, vertical = 48.dp)
    ) {
        Column(
            modifier = Modifier
                .width(640.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(stringResource(R.string.edit_profile), color = Color.White, fontSize = 30.sp, fontWeight = FontWeight.Black)
            // Branch order matters: loading wins over everything, then a missing profile shows the
            // view model's error or the not-found text. The form appears only when a profile is
            // loaded.
            when {
                loading -> Text(stringResource(R.string.loading), color = Color(0xFF8A8A8A), fontSize = 16.sp)
                profile == null -> Text(error ?: stringResource(R.string.profile_not_found), color = Color(0xFFE50914), fontSize = 16.sp)
                else -> {
                    // The login type decides the label of the address field and whether the
                    // credential fields are shown.
                    val isXtream = profile?.loginType == LoginType.XTREAM
                    // `take(28)` caps the name. Pasting 30 characters keeps the first 28.
                    CustomTvTextField(
                        value = name,
                        onValueChange = { name = it.take(28) },
                        placeholder = stringResource(R.string.profile_name),
                        modifier = Modifier.focusRequester(firstFocus),
                        clickToEdit = true,
                    )
                    CustomTvTextField(
                        value = url,
                        onValueChange = { url = it },
                        placeholder = stringResource(if (isXtream) R.string.server_url else R.string.m3u_url),
                        clickToEdit = true,
                    )
                    // The credential fields are hidden for M3U profiles, but `username` and
                    // `password` are still sent on save with whatever was loaded ("" when null).
                    if (isXtream) {
                        CustomTvTextField(
                            value = username,
                            onValueChange = { username = it },
                            placeholder = stringResource(R.string.username),
                            clickToEdit = true,
                        )
                        CustomTvTextField(
                            value = password,
                            onValueChange = { password = it },
                            placeholder = stringResource(R.string.password),
                            visualTransformation = PasswordVisualTransformation(),
                            clickToEdit = true,
                        )
                    }
                    CustomTvTextField(
                        value = epgUrl,
                        onValueChange = { epgUrl = it },
                        placeholder = stringResource(R.string.epg_link_optional),
                        clickToEdit = true,
                    )
                    // A save error is shown under the fields while the form stays editable, so the
                    // user can correct a value and retry.
                    if (!error.isNullOrBlank()) {
                        Text(error!!, color = Color(0xFFE50914), fontSize = 14.sp)
                    }
                    if (success) {
                        Text(stringResource(R.string.profile_updated_success), color = Color(0xFF4CAF50), fontSize = 14.sp)
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
                        // A click while `saving` is true does nothing. The label switches to the
                        // loading text for the duration of the save.
                        Button(
                            onClick = {
                                if (!saving) viewModel.saveProfileInfo(name, url, username, password, epgUrl)
                            },
                            colors = ButtonDefaults.colors(
                                containerColor = Color(0xFFE50914), contentColor = Color.White,
                                focusedContainerColor = Color.White, focusedContentColor = Color.Black,
                            ),
                        ) { Text(stringResource(if (saving) R.string.loading else R.string.save)) }
                        // Going back here sends nothing to the view model, so the edits are lost.
                        Button(onClick = onBack) { Text(stringResource(R.string.back)) }
                    }
                }
            }
        }
    }
}
