/*
 * Renders a subtitle preview from the current size in sp and color integer, recomposing when
 * either state changes; it sets no click action.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/** Ligne de réglages : aperçu des sous-titres. */
internal class SubtitlePreviewItem(
    private val tailleSousTitresSp: State<Int>,
    private val couleurSousTitres: State<Int>,
) {
    @Composable
    fun LazyItemScope.Contenu() {
        ApercuSousTitres(
            taille = tailleSousTitresSp.value,
            couleur = couleurSousTitres.value
        )
    }
}
