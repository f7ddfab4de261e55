/*
 * Shows a masked numeric text field bound to a shared pin state, with an error line under it while
 * the wrong flag is set. Every keystroke goes through pinTextChanged, which rewrites the pin and
 * clears the flag. When these are the same states that PinDialogContent's submitPin sets, a
 * refused PIN shows the message, and the first edit afterwards hides it.
 */
package com.jalranor.powtv_mobile.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.ui.components.GlassTextField

/**
 * Champ de saisie PIN avec message d'erreur.
 */
internal class PinDialogField(
    private val pin: androidx.compose.runtime.MutableState<String>,
    private val wrong: androidx.compose.runtime.MutableState<Boolean>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
            modifier = Modifier
        ) {
            GlassTextField(
                value = pin.value,
                onValueChange = { pinTextChanged(pin, wrong, it) },
                label = stringResource(R.string.parental_pin_enter),
                isPassword = true,
                keyboardType = KeyboardType.NumberPassword
            )
            // The spacer and message are composed only while the flag is true, so the column grows
            // and shrinks as the flag toggles.
            if (wrong.value) {
                Spacer(Modifier.height(8.dp))
                Text(stringResource(R.string.profile_pin_wrong), color = AccentRed, fontSize = 13.sp)
            }
        }
    }

    companion object {
        /** Filtre les chiffres, limite à 6 caractères et remet à jour les états. */
        fun pinTextChanged(
            pin: androidx.compose.runtime.MutableState<String>,
            wrong: androidx.compose.runtime.MutableState<Boolean>,
            text: String,
        ) {
            // Example: typing or pasting "12a34-5678" keeps the digits "12345678", and take(6)
            // leaves "123456". The stored pin is therefore never more than six digits, even when
            // pasted text is longer.
            pin.value = text.filter { it.isDigit() }.take(6)
            // The flag is reset on every change, even one whose filtered result equals the
            // previous pin, such as typing a letter.
            wrong.value = false
        }
    }
}
