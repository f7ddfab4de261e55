package com.jalranor.powtv_mobile.ui.components

import androidx.media3.common.Player

/** Click handler of the "disabled" subtitle row. */
internal class DisableSubtitlesAction(
    private val player: Player,
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        DisabledSubtitlesItem.applyDisableSubtitles(player, onDismiss)
    }
}
