/*
 * No-argument click callback that gives onRemove only the entry's item localId, not the whole
 * entry.
 */
package com.jalranor.powtv_mobile.ui.screens.home

import com.jalranor.powtv_mobile.ui.viewmodel.ContinueWatchingUi

class ContinueWatchingRemoveAction(
    private val onRemove: (Any?) -> Any?,
    private val cw: ContinueWatchingUi
) : () -> Unit {

    override fun invoke() {
        onRemove.invoke(cw.item.localId)
    }
}
