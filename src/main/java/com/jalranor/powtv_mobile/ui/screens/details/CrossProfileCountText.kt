/*
 * Shows how many cross-profile alternates there are as a small white label, reading the list from
 * a Compose State.
 */
package com.jalranor.powtv_mobile.ui.screens.details

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.jalranor.powtv_mobile.ui.viewmodel.DetailsViewModel

@Composable
internal fun CrossProfileCountText(alternatesState: State<List<DetailsViewModel.CrossProfileAlternate>>) {
    // Reading alternatesState.value here subscribes this composable to the state, so the number
    // recomposes whenever the list changes; an empty list shows 0.
    Text(
        text = alternatesState.value.size.toString(),
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
        color = Color.White,
        style = MaterialTheme.typography.labelSmall
    )
}
