/*
 * Stores ch paired with the given program in focused, replacing any earlier pair, so Compose
 * readers of that state recompose.
 */
package com.jalranor.powtv_mobile.tv.ui.components

import androidx.compose.runtime.MutableState
import com.jalranor.powtv_mobile.data.model.EpgProgram
import com.jalranor.powtv_mobile.data.model.PlaylistItem

internal class TvEpgFocusProgramCallback(
    private val ch: PlaylistItem, private val focused: MutableState<Pair<PlaylistItem, EpgProgram>?>,
) : (EpgProgram) -> Unit { override fun invoke(p: EpgProgram) { focused.value = ch to p } }
