package com.jalranor.powtv_mobile.ui.screens.livetv

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ViewList
import androidx.compose.material.icons.filled.ViewModule
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Icône de bascule du mode d'affichage des chaînes : liste quand la grille est active, sinon grille
private class ViewModeIcon(
    private val isGrid: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // Shows the mode a tap switches to: the list icon while the grid is active. It has no
        // content description.
        Icon(
            imageVector = if (isGrid.value) Icons.AutoMirrored.Filled.ViewList else Icons.Default.ViewModule,
            contentDescription = null,
        )
    }
}
