package com.jalranor.powtv_mobile.tv.ui.components

import androidx.compose.runtime.MutableState
import com.jalranor.powtv_mobile.data.model.EpgProgram
import com.jalranor.powtv_mobile.data.model.PlaylistItem

/** Clic/OK sur un programme de la grille. */
internal class TvEpgOpenProgramAction(
    private val onWatch: (PlaylistItem) -> Unit, private val maintenant: MutableState<Long>,
    private val opened: MutableState<Pair<PlaylistItem, EpgProgram>?>,
) : (PlaylistItem, EpgProgram) -> Unit {
    /**
     * Start is inclusive and stop exclusive, so at maintenant equal to stop the program opens
     * instead of playing.
     */
    override fun invoke(c: PlaylistItem, prog: EpgProgram) {
        // Programme EN COURS → onWatch ;
        // tout autre programme → ouvert comme élément sélectionné.
        if (prog.start <= maintenant.value && prog.stop > maintenant.value) onWatch(c)
        else opened.value = c to prog
    }
}
