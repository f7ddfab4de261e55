/*
 * Shows a clear button next to a search field only while the text is non-empty. Tapping it sends
 * an empty string back through the callback.
 */
package com.jalranor.powtv_mobile.ui.screens.livetv

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun `ClearSearchIcon`(
    texte: String,
    onTexte: (String) -> Unit
) {
    if (texte.isNotEmpty()) {
        // Remembered per callback, so recompositions reuse the same click lambda until onTexte
        // changes.
        val clearSearchText = remember(onTexte) { {
            onTexte("")
        } }
        IconButton(onClick = clearSearchText) {
            Icon(Icons.Default.Clear, contentDescription = "Clear search")
        }
    }
}
