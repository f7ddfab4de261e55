/*
 * Shows two stacked inputs whose values live in caller-owned MutableState holders, so the caller
 * reads what was typed from the same objects it passed in.
 */
package com.jalranor.powtv_mobile.ui.screens.login

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.jalranor.powtv_mobile.R

// Credential fields shown inside the add-playlist sheet's AnimatedVisibility block.
@Composable
internal fun AnimatedVisibilityScope.AddPlaylistSheetVisibilityContent(
    usernameState: MutableState<String>,
    passwordState: MutableState<String>
) {
    // Stacks the fields top to bottom with 16 dp between them, aligned to the start edge.
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Each edit is written back into the caller's state, which recomposes this field with the
        // new value.
        PremiumTextField(
            usernameState.value,
            stringResource(R.string.username),
            { usernameState.value = it }
        )
        // The password field follows the same pattern, and only this call passes the trailing true
        // argument.
        PremiumTextField(
            passwordState.value,
            stringResource(R.string.password),
            { passwordState.value = it },
            true
        )
    }
}
