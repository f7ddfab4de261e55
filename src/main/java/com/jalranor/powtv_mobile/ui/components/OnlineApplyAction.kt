/*
 * Packs everything needed to apply one online subtitle into a no-argument function, so a row can
 * hold a plain click callback that forwards it all to applyOnline.
 */
package com.jalranor.powtv_mobile.ui.components

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import com.jalranor.powtv_mobile.data.subtitle.SubtitleOption
import kotlinx.coroutines.CoroutineScope

internal class OnlineApplyAction(
    private val option: SubtitleOption,
    private val online: OnlineSubtitleHandler,
    private val scope: CoroutineScope,
    private val applyingId: MutableState<Long?>,
    private val onlineError: MutableState<String?>,
    private val player: Player,
    private val context: Context,
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // The option is passed last here, unlike in the constructor.
        applyOnline(online, scope, applyingId, onlineError, player, context, onDismiss, option)
    }
}
