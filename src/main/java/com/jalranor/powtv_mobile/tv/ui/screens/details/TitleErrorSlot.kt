/*
 * Composable slot that renders the given title content exactly as passed.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.details

import androidx.compose.runtime.Composable

@Composable
internal fun TitleErrorSlot(titleText: @Composable () -> Unit) {
    titleText()
}
