package com.jalranor.powtv_mobile.tv.ui.screens.search

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope
import kotlinx.coroutines.CoroutineScope

/**
 * Error slot of the result card image — marks [loadFailed] once the image fails to load.
 */
class TvSearchResultCardErrorSlot(private val loadFailed: MutableState<Boolean>) {
    @Composable
    operator fun invoke(scope: SubcomposeAsyncImageScope, error: AsyncImagePainter.State.Error) {
        // Remembered per loadFailed, so recomposition reuses the same block. It only ever sets
        // true and never clears the flag.
        val effect: suspend CoroutineScope.() -> Unit = remember(loadFailed) { { loadFailed.value = true } }
        // Keyed on Unit, so it runs once each time this slot enters composition.
        LaunchedEffect(Unit, effect)
    }
}
