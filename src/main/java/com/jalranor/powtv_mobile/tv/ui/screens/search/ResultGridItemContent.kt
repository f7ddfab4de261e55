package com.jalranor.powtv_mobile.tv.ui.screens.search

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent

import com.jalranor.powtv_mobile.data.model.PlaylistItem

import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function4

/**
 * Content of one search result grid item.
 */
internal class ResultGridItemContent(
    private val items: List<PlaylistItem>,
    private val resultsFirstFocusRequester: FocusRequester,
    private val onPlayMovie: Function2<PlaylistItem, Int, Unit>,
    private val onPlaySeries: Function1<PlaylistItem, Unit>,
    private val onPlayChannel: Function1<PlaylistItem, Unit>,
    private val filterFirstFocusRequester: FocusRequester,
) : Function4<LazyGridItemScope, Int, Composer, Int, Unit> {
    /**
     * Invokes the composable content.
     */
    override fun invoke(scope: LazyGridItemScope, index: Int, composer: Composer, changed: Int) {
        // Remember slots are matched by position inside each group, so the order of groups and
        // remembered values must stay fixed.
        sourceInformation(composer, "C498@21519L26:LazyGridDsl.kt#7791vq")

        // Mark which parameters changed since the last composition
        var dirty = changed
        // Records 4 when scope changed since the last composition and 2 when not, unless the
        // caller already set these bits.
        if ((changed and 6) == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        }
        // index uses the next field: 32 when changed, 16 when unchanged.
        if ((changed and 0x30) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // Skips only when scope and index are both unchanged and skipping is allowed; returning
        // before traceEventStart leaves no trace to end.
        if ((dirty and 0x93) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                1229287273,
                dirty,
                -1,
                "androidx.compose.foundation.lazy.grid.itemsIndexed.<anonymous> (LazyGridDsl.kt:498)",
            )
        }
        // Throws IndexOutOfBoundsException for an index outside items.
        val item = items[index]

        composer.startReplaceGroup(600126332)
        sourceInformation(
            composer,
            "C*225@10873L422,232@11331L365,221@10608L1110:TvSearchScreen.kt#zhtab3",
        )
        // Only the first result gets the shared focus requester
        val modifier = Modifier.then(
            if (index == 0) {
                Modifier.focusRequester(resultsFirstFocusRequester)
            } else {
                Modifier
            },
        )

        composer.startReplaceGroup(1266292695)
        sourceInformation(composer, "CC(remember):TvSearchScreen.kt#9igjgp")
        // Only a scope change rebuilds the key handler; a new filterFirstFocusRequester alone
        // leaves the stored handler in place.
        val keyInvalid = ((dirty and 0xe) xor 6) > 4 && composer.changed(scope) || (dirty and 6) == 4
        var keyHandler = composer.rememberedValue()
        if (keyInvalid || keyHandler === Composer.Empty) {
            keyHandler = `TvSearchScreenKt$TvSearchScreen$2$3$1$2$1$1`(scope, filterFirstFocusRequester)
            composer.updateRememberedValue(keyHandler)
        }
        @Suppress("UNCHECKED_CAST")
        val onKey = keyHandler as Function1<KeyEvent, Boolean>
        composer.endReplaceGroup()
        val keyModifier = modifier.onPreviewKeyEvent(onKey)

        composer.startReplaceGroup(1266307294)
        sourceInformation(composer, "CC(remember):TvSearchScreen.kt#9igjgp")
        // Rebuilt when the item instance or any of the three play callbacks changes, so a click
        // acts on the current item and callbacks.
        val clickInvalid = composer.changedInstance(item) or composer.changed(onPlayMovie) or
            composer.changed(onPlaySeries) or composer.changed(onPlayChannel)
        var click = composer.rememberedValue()
        if (clickInvalid || click === Composer.Empty) {
            click = `TvSearchScreenKt$TvSearchScreen$2$3$1$2$2$1`(item, onPlayMovie, onPlaySeries, onPlayChannel)
            composer.updateRememberedValue(click)
        }
        @Suppress("UNCHECKED_CAST")
        val onClick = click as Function0<Unit>
        composer.endReplaceGroup()

        TvSearchResultCard(item, keyModifier, onClick, composer, 0, 0)
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
