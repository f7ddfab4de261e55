/*
 * Holds two search icons: a plain composable with no description, and a private class that reads a
 * shared open flag on each invoke to swap between search and close.
 */
package com.jalranor.powtv_mobile.ui.screens.livetv

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.jalranor.powtv_mobile.R

@Composable
fun SearchIcon() {
    // It passes no tint, so the icon takes the inherited content color.
    Icon(Icons.Filled.Search, contentDescription = null)
}

// Icône recherche : teinte LocalContentColor sauf quand la zone
// est ouverte (primary)
private class SearchIcon(
    private val rechercheChaineOuverte: MutableState<Boolean>,
) {
    /**
     * Because invoke reads the MutableState value during composition, the icon recomposes whenever
     * the flag changes.
     */
    @Composable
    operator fun invoke() {
        Icon(
            imageVector =
                if (rechercheChaineOuverte.value) {
                    Icons.Default.Close
                } else {
                    Icons.Default.Search
                },
            contentDescription = stringResource(R.string.search_a_channel),
            tint = if (rechercheChaineOuverte.value) MaterialTheme.colorScheme.primary else LocalContentColor.current,
        )
    }
}
