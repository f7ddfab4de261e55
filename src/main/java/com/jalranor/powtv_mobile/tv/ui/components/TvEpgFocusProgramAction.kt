package com.jalranor.powtv_mobile.tv.ui.components

import androidx.compose.runtime.MutableState
import com.jalranor.powtv_mobile.data.model.EpgProgram
import com.jalranor.powtv_mobile.data.model.PlaylistItem

/** Focus sur la chaîne : l'élément focalisé devient
 *  le programme en cours de CETTE chaîne. */
internal class TvEpgFocusProgramAction(
    private val ch: PlaylistItem, private val nowProgram: EpgProgram,
    private val focused: MutableState<Pair<PlaylistItem, EpgProgram>?>,
) : () -> Unit { override fun invoke() { focused.value = ch to nowProgram } }
