/*
 * Wraps onPlay as a no-argument click callback that passes the bound continue-watching entry and
 * discards any return value.
 */
package com.jalranor.powtv_mobile.ui.screens.home

import com.jalranor.powtv_mobile.ui.viewmodel.ContinueWatchingUi

class ContinueWatchingPlayAction(
    private val onPlay: (Any?) -> Any?,
    private val cw: ContinueWatchingUi
) : () -> Unit {

    override fun invoke() {
        onPlay.invoke(cw)
    }
}
