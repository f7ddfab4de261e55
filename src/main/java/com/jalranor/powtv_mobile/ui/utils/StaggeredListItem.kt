package com.jalranor.powtv_mobile.ui.utils

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/**
 * Entrée décalée d'un élément de liste : il apparaît en fondu en remontant de 24 dp, après un
 * délai qui croît avec [index] (plafonné, pour que les éléments lointains n'attendent pas). La
 * place de l'élément est réservée dès le départ, la mise en page ne bouge pas.
 */
@Composable
fun StaggeredListItem(index: Int, content: @Composable () -> Unit) {
    val progress = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        delay(index.coerceIn(0, 8) * 40L)
        progress.animateTo(1f, tween(durationMillis = 300))
    }
    Box(
        modifier = Modifier.graphicsLayer {
            alpha = progress.value
            translationY = (1f - progress.value) * 24.dp.toPx()
        },
    ) {
        content()
    }
}
