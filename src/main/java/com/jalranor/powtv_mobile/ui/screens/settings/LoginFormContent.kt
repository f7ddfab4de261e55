/*
 * Renders the username and password fields, an optional error line and a hint in a column spaced
 * 10dp apart. Each field writes every edit straight back into the MutableState holder it was
 * given. ConnectButtonContent takes holders of the same type, so the two can share state, and
 * typing then also changes whether connecting is enabled.
 */
package com.jalranor.powtv_mobile.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalranor.powtv_mobile.R

internal class LoginFormContent(
    private val fieldColors: TextFieldColors,
    private val error: String?,
    private val userState: MutableState<String>,
    private val passState: MutableState<String>
) : ComposableContent {
    @Composable
    override fun invoke() {
        // Reading userState.value during composition subscribes this content to it, so each edit
        // re-runs invoke and the field shows the new text.
        val userValue = userState.value
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            OutlinedTextField(
                value = userValue,
                onValueChange = { newValue -> userState.value = newValue },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.username)) },
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = fieldColors
            )
            val passValue = passState.value
            OutlinedTextField(
                value = passValue,
                onValueChange = { newValue -> passState.value = newValue },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.password)) },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                shape = RoundedCornerShape(12.dp),
                colors = fieldColors
            )

            // The error is shown only when it is non-null and contains a non-whitespace character,
            // so a null, empty or blank message adds no row and no extra 10dp gap.
            error?.takeIf { !it.isBlank() }?.let {
                Text(it, color = accentRed, fontSize = 12.sp)
            }

            Text(stringResource(R.string.opensubtitles_login_hint),
                color = textMuted, fontSize = 11.sp)
        }
    }
}
