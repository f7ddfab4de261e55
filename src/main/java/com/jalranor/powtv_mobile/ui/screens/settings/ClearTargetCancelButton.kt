/*
 * Draws a padded "Cancel" text button that clears a shared target held in a Compose MutableState.
 * Writing null is its only effect, and anything reading that state recomposes with the cleared
 * value.
 */
package com.jalranor.powtv_mobile.ui.screens.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.jalranor.powtv_mobile.R

/**
 * The state is passed in rather than owned, so the caller decides what a null target means.
 */
class ClearTargetCancelButton(
    private val disconnectTarget: MutableState<String?>
) {

    @Composable
    operator fun invoke() {
        Box(
            modifier = Modifier
                .clickable { disconnectTarget.value = null }
                .padding(horizontal = 14.dp, vertical = 10.dp)
        ) {
            Text(stringResource(R.string.cancel), color = textSec)
        }
    }
}
