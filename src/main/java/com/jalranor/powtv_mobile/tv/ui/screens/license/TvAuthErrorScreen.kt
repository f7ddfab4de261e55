/*
 * Shows a full-screen prompt for a new device key and leaves through onSuccess once the license
 * status clears. The status and device info come from LicenseViewModel flows. Typed text is kept
 * locally and only passed to updateDeviceKey, from the Done key or the button. Focus is pushed
 * onto the text field at launch so a remote control can type at once.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.license

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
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
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.Button
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.ui.viewmodel.LicenseViewModel
import kotlinx.coroutines.delay

@Composable
fun TvAuthErrorScreen(
    onSuccess: () -> Unit,
    model: LicenseViewModel = hiltViewModel()
) {
    // collectAsState recomposes the screen each time the flow emits, so a null deviceInfo later
    // turns into a real address without extra code.
    val deviceInfo by model.deviceInfo.collectAsState()
    val licenseStatus by model.licenseStatus.collectAsState()
    var key by remember { mutableStateOf("") }

    val requester = remember { FocusRequester() }
    // Set by the text field's onFocusChanged and read by the focus loop below, so the loop stops
    // once the field really holds focus.
    var champAFocus by remember { mutableStateOf(false) }

    // Auto-focus au lancement
    LaunchedEffect(Unit) {
        // Retries up to 20 times, 100 ms apart (about 2 seconds), because the field may not be
        // laid out yet on the first pass. requestFocus can throw before the requester is attached,
        // so runCatching swallows that and the next attempt tries again.
        repeat(20) {
            if (champAFocus) return@LaunchedEffect
            runCatching { requester.requestFocus() }
            delay(100)
        }
    }

    // Si la licence redevient valide, on quitte
    LaunchedEffect(licenseStatus) {
        // Keyed on licenseStatus, so this reruns on every change. Any value besides "auth_error"
        // or "unknown" counts as success. For example, "valid" calls onSuccess, while "unknown"
        // keeps the screen open.
        if (licenseStatus != "auth_error" && licenseStatus != "unknown") {
            onSuccess()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.security_key_changed),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.displayMedium,
                textAlign = TextAlign.Center
            )

            Spacer(Modifier.height(32.dp))

            // A null deviceInfo or a null address shows a dash instead of an empty label.
            val macAddress = deviceInfo?.macAddress ?: "\u2014"
            Text(
                text = stringResource(R.string.device_id) + " : $macAddress",
                color = Color.White,
                style = MaterialTheme.typography.headlineSmall
            )

            Spacer(Modifier.height(32.dp))

            Text(
                text = stringResource(R.string.enter_new_key),
                color = Color.LightGray,
                style = MaterialTheme.typography.bodyLarge
            )

            Spacer(Modifier.height(16.dp))

            BasicTextField(
                value = key,
                onValueChange = { key = it.uppercase() },
                modifier = Modifier
                    .focusRequester(requester)
                    .onFocusChanged { focusState -> champAFocus = focusState.isFocused }
                    .background(Color.DarkGray)
                    .padding(16.dp),
                textStyle = TextStyle(color = Color.White, fontSize = 24.sp, textAlign = TextAlign.Center),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = {
                    if (key.length >= 6) model.updateDeviceKey(key)
                })
            )

            Spacer(Modifier.height(32.dp))

            // With 5 characters typed, a click does nothing, and the screen waits for the status
            // to change.
            Button(onClick = { if (key.length >= 6) model.updateDeviceKey(key) }) {
                Text(stringResource(R.string.validate))
            }
        }
    }
}
