/*
 * Renders the confirm and cancel buttons of the PIN form, reading and writing a pin text state and
 * a wrong-attempt flag supplied by the caller. Confirm stays disabled until the pin has at least
 * four characters. Pressing it runs submitPin, which asks onSubmit to judge the pin and, on
 * refusal, raises the flag and clears the pin. Cancel calls onDismiss without touching either
 * state.
 */
package com.jalranor.powtv_mobile.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import androidx.compose.ui.unit.dp
import com.jalranor.powtv_mobile.R

/**
 * Contenu du formulaire de saisie du code PIN.
 */
internal class PinDialogContent(
    private val onSubmit: (String) -> Boolean,
    private val onDismiss: () -> Unit,
    private val pin: androidx.compose.runtime.MutableState<String>,
    private val wrong: androidx.compose.runtime.MutableState<Boolean>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
            modifier = Modifier.fillMaxWidth()
        ) {
            BoutonPlein(
                text = stringResource(R.string.validate),
                onClick = { submitPin(onSubmit, pin, wrong) },
                enabled = pin.value.length >= 4
            )
            Spacer(Modifier.height(4.dp))
            BoutonDiscret(stringResource(R.string.cancel), onDismiss)
        }
    }

    companion object {
        /** Soumet le PIN au callback ; marque l'erreur si le code est refusé. */
        fun submitPin(
            onSubmit: (String) -> Boolean,
            pin: androidx.compose.runtime.MutableState<String>,
            wrong: androidx.compose.runtime.MutableState<Boolean>,
        ) {
            // onSubmit alone decides acceptance; on true nothing here changes, so closing the
            // dialog or any follow-up is left to the callback.
            val accepted = onSubmit(pin.value)
            if (!accepted) {
                wrong.value = true
                // Emptying the pin drops its length from, say, 4 to 0, which disables confirm
                // again until a new PIN of four or more characters is typed.
                pin.value = ""
            }
        }
    }
}
