/*
 * Builds the Cancel button of the delete confirmation dialog as a composable lambda. Tapping it
 * writes false to the caller's shared dialog flag, which hides the dialog.
 */
package com.jalranor.powtv_mobile.ui.screens.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.jalranor.powtv_mobile.R

private fun dismissDeleteDialog(showDeleteDialog: MutableState<Boolean>) {
    showDeleteDialog.value = false
}

/**
 * Returns the UI as a lambda so a caller can pass it as a dialog button slot. The click handler is
 * remembered without keys, so it is built once while that lambda stays in composition.
 */
internal fun CancelButtonContent(
    showDeleteDialog: MutableState<Boolean>,
): @Composable () -> Unit = {
    val dismiss = remember { { dismissDeleteDialog(showDeleteDialog) } }
    Box(Modifier.clickable(onClick = dismiss).padding(horizontal = 14.dp, vertical = 10.dp)) {
        Text(stringResource(R.string.cancel), color = TextSecond)
    }
}
