/*
 * Draws one row of the online subtitle results and wires its tap to applying that subtitle. The
 * entry at itemIndex is read as a SubtitleOption, and the row is marked as applying when the
 * shared applyingId state holds that option's fileId. The applyingId and onlineError state holders
 * are handed to an OnlineApplyAction, and the row reads applyingId again on each recomposition.
 */
package com.jalranor.powtv_mobile.ui.components

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.media3.common.Player
import com.jalranor.powtv_mobile.data.subtitle.SubtitleOption
import kotlinx.coroutines.CoroutineScope

/**
 * Conteúdo de cada item da seção Online: linha da legenda, marcada como em aplicação quando seu
 * `fileId` é o que está sendo aplicado.
 */
class ItemContentAt(
    private val items: List<Any>,
    private val online: OnlineSubtitleHandler,
    private val scope: CoroutineScope,
    private val player: Player,
    private val context: Context,
    private val onDismiss: () -> Unit,
    private val applyingId: MutableState<Long?>,
    private val onlineError: MutableState<String?>,
) {

    @Composable
    operator fun invoke(item: LazyItemScope, itemIndex: Int) {
        // The cast throws if the list holds some other type at this index, so only indices of
        // SubtitleOption entries may reach here.
        val option = items[itemIndex] as SubtitleOption
        val appliingId = applyingId.value
        // A null applyingId means nothing is being applied, so no row is marked.
        val isApplying = appliingId != null && appliingId == option.fileId
        val onClick =
            remember(online, scope, player, context, onDismiss, option) {
                OnlineApplyAction(
                    option,
                    online,
                    scope,
                    applyingId,
                    onlineError,
                    player,
                    context,
                    onDismiss,
                )
            }
        OnlineSubRow(option, isApplying, onClick)
    }
}
