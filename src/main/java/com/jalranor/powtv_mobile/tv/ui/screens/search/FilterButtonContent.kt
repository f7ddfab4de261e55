package com.jalranor.powtv_mobile.tv.ui.screens.search

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ButtonColors
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.ButtonShape
import androidx.tv.material3.Button_TCVpFMg

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.ui.viewmodel.SearchViewModel

import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function3
import kotlin.jvm.functions.Function4

/**
 * Content of one filter button in the filter row.
 */
internal class FilterButtonContent(
    private val items: List<Pair<StreamType, String>>,
    private val filters: List<Pair<StreamType, String>>,
    private val filterFirstFocusRequester: FocusRequester,
    private val searchResults: List<PlaylistItem>,
    private val viewModel: SearchViewModel,
    private val selectedFilter: State<StreamType?>,
    private val searchFocusRequester: FocusRequester,
    private val resultsFirstFocusRequester: FocusRequester,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    /**
     * Invokes the composable content.
     */
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        // Remember slots are matched by position inside each group; adding, removing or reordering
        // a group or remembered value shifts which stored value comes back.
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")

        // Mark which parameters changed since the last composition
        var dirty = changed
        // Change bits already set by the caller are kept; otherwise 4 is recorded when scope
        // differs from the last composition and 2 when it is the same.
        if ((changed and 6) == 0) {
            dirty = changed or if (composer.changed(scope)) 4 else 2
        }
        // Same for index in the next field: 32 when it changed, 16 when it did not.
        if ((changed and 0x30) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // Skips only when the masked bits equal 146, which includes 2 and 16 (scope and index
        // unchanged), and the composer allows skipping; returning before traceEventStart keeps
        // start and end paired.
        if ((dirty and 0x93) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -632812321,
                dirty,
                -1,
                "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)",
            )
        }
        // Throws IndexOutOfBoundsException when index lies outside items.
        val pair = items[index]

        composer.startReplaceGroup(595988266)
        sourceInformation(
            composer,
            "C*148@6458L34,152@6630L296,162@7303L28,168@7821L1026,151@6548L36,186@8866L279,150@6510L2635:TvSearchScreen.kt#zhtab3",
        )
        val type = pair.component1()
        val label = pair.component2()
        // A null selection matches no type, so no button is highlighted.
        val isSelected = selectedFilter.value == type

        composer.startReplaceGroup(1266151027)
        sourceInformation(composer, "CC(remember):TvSearchScreen.kt#9igjgp")
        // Focus state is kept per button across recompositions and starts as false; the
        // onFocusChanged handler below updates it.
        var focused = composer.rememberedValue()
        if (focused === Composer.Empty) {
            focused = mutableStateOf(false)
            composer.updateRememberedValue(focused)
        }
        @Suppress("UNCHECKED_CAST")
        val isFocused = focused as MutableState<Boolean>
        composer.endReplaceGroup()

        // Selected buttons get an AccentRed background with TextPri content, the others BgCard
        // with TextSec.
        val colors: ButtonColors = ButtonDefaults.colors_oq7We08(
            if (isSelected) AccentRed else BgCard,
            if (isSelected) TextPri else TextSec,
            TextPri,
            BgBase,
            Color.Unspecified,
            Color.Unspecified,
            Color.Unspecified,
            Color.Unspecified,
            composer,
            (ButtonDefaults.`$stable` shl 24) or 0xd80,
            240,
        )
        // 50 is a percentage of the smaller side, which gives fully rounded ends.
        val shape: ButtonShape = ButtonDefaults.shape(shape = RoundedCornerShape(50))
        // 24 dp horizontal and 10 dp vertical.
        val padding = PaddingValues(24.dp, 10.dp)
        // Only the first filter gets the shared focus requester
        val modifier = Modifier.then(
            if (type == filters.first().first) {
                // filters.first() throws NoSuchElementException when filters is empty; any button
                // whose type equals the first filter's type gets this requester.
                Modifier.focusRequester(filterFirstFocusRequester)
            } else {
                Modifier
            },
        )

        composer.startReplaceGroup(1266178061)
        sourceInformation(composer, "CC(remember):TvSearchScreen.kt#9igjgp")
        var focusChanged = composer.rememberedValue()
        if (focusChanged === Composer.Empty) {
            // Created once and never rebuilt, since it captures only the remembered isFocused
            // state, which stays the same object.
            focusChanged = `TvSearchScreenKt$TvSearchScreen$2$2$1$2$1$1`(isFocused)
            composer.updateRememberedValue(focusChanged)
        }
        @Suppress("UNCHECKED_CAST")
        val onFocus = focusChanged as Function1<FocusState, Unit>
        composer.endReplaceGroup()
        val focusModifier = modifier.onFocusChanged(onFocus)

        composer.startReplaceGroup(1266195635)
        sourceInformation(composer, "CC(remember):TvSearchScreen.kt#9igjgp")
        // Rebuilt only when scope changed or a different searchResults instance is passed;
        // otherwise the stored handler keeps the focus requesters captured when it was made.
        val keyInvalid = (((dirty and 0xe) xor 6) > 4 && composer.changed(scope) || (dirty and 6) == 4) or
            composer.changedInstance(searchResults)
        var keyHandler = composer.rememberedValue()
        if (keyInvalid || keyHandler === Composer.Empty) {
            keyHandler = `TvSearchScreenKt$TvSearchScreen$2$2$1$2$2$1`(
                scope,
                searchResults,
                searchFocusRequester,
                resultsFirstFocusRequester,
            )
            composer.updateRememberedValue(keyHandler)
        }
        @Suppress("UNCHECKED_CAST")
        val onKey = keyHandler as Function1<KeyEvent, Boolean>
        composer.endReplaceGroup()
        // Preview handling runs before the button's own key handling, so this handler can consume
        // a key first.
        val keyModifier = focusModifier.onPreviewKeyEvent(onKey)

        composer.startReplaceGroup(1266153909)
        sourceInformation(composer, "CC(remember):TvSearchScreen.kt#9igjgp")
        // Rebuilt when a different viewModel instance or a different type is passed.
        val clickInvalid = composer.changedInstance(viewModel) or composer.changed(type)
        var click = composer.rememberedValue()
        if (clickInvalid || click === Composer.Empty) {
            click = `TvSearchScreenKt$TvSearchScreen$2$2$1$2$3$1`(viewModel, type)
            composer.updateRememberedValue(click)
        }
        @Suppress("UNCHECKED_CAST")
        val onClick = click as Function0<Unit>
        composer.endReplaceGroup()

        @Suppress("UNCHECKED_CAST")
        Button_TCVpFMg(
            onClick,
            keyModifier,
            null,
            false,
            null,
            null,
            shape,
            colors,
            0.dp,
            null,
            padding,
            null,
            rememberComposableLambda(
                -1706389925,
                true,
                `TvSearchScreenKt$TvSearchScreen$2$2$1$2$4`(isSelected, label, isFocused),
                composer,
                54,
            ) as Function3<RowScope, Composer, Int, Unit>,
            composer,
            0,
            390,
            2876,
        )
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
