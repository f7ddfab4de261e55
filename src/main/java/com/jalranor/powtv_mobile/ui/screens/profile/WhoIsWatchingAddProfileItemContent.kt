package com.jalranor.powtv_mobile.ui.screens.profile

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Rend la tuile d'ajout de profil dans la grille ; un tap ouvre la création. */
private class WhoIsWatchingAddProfileItemContent(private val items: List<String>, private val creating: MutableState<Boolean>) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, i: Int) {
        // The index and items are ignored; every slot draws the same tile, which only sets
        // creating to true.
        AddProfileTile(onClick = { creating.value = true })
    }
}
