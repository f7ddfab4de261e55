package com.jalranor.powtv_mobile.tv.ui.components

import com.jalranor.powtv_mobile.data.model.PlaylistItem

/** Clic/OK sur une chaîne : transmet la chaîne à onWatch. */
internal class TvEpgWatchAction(
    private val onWatch: (PlaylistItem) -> Unit, private val ch: PlaylistItem,
) : () -> Unit { override fun invoke() { onWatch(ch) } }
