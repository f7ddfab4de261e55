package com.jalranor.powtv_mobile.tv.ui.screens.movies

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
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
import com.jalranor.powtv_mobile.data.model.etiquetteMedia
import com.jalranor.powtv_mobile.tv.ui.components.TvPosterCard
import com.jalranor.powtv_mobile.ui.viewmodel.MoviesViewModel

import kotlin.Unit
import kotlin.jvm.internal.Lambda

class TvMoviesGridItem(
    private val items: List<PlaylistItem>,
    private val focusSelectedCategory: Function0<Unit>,
    private val firstItemFocusRequester: FocusRequester,
    private val clickedItemFocusRequester: FocusRequester,
    private val lastClickedItemIndex: MutableState<Int>,
    private val viewModel: MoviesViewModel,
    private val selectedCategory: State<String>,
    private val gridState: LazyGridState,
    private val onOpenMovie: Function1<PlaylistItem, Unit>,
    private val playbackProgress: State<Map<String, Float>>
) : Lambda<Unit>(4), Function4<LazyGridItemScope, Int, Composer, Int, Unit> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C498@21519L26:LazyGridDsl.kt#7791vq")
        // Change flags: bits 0-2 for the scope, bits 3-5 for the index.
        var dirty = changed
        // The composer is asked only when the caller left these bits at zero; 4 marks a change, 2
        // marks none.
        if ((changed and 6) == 0) {
            dirty = changed or (if (composer.changed(scope)) 4 else 2)
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Flags equal to 146 mean scope and index are unchanged, so the remembered content is
        // reused when the composer allows skipping.
        if ((dirty and 0x93) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            // Returning before traceEventStart keeps the trace start and end calls paired.
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                1229287273, dirty, -1,
                "androidx.compose.foundation.lazy.grid.itemsIndexed.<anonymous> (LazyGridDsl.kt:498)"
            )
        }
        // Throws if index falls outside items.
        val item = items[index]
        composer.startReplaceGroup(1357122017)
        sourceInformation(composer, "C*567@30537L543,535@28300L2802:TvMoviesScreen.kt#wtepze")
        val name = item.name
        val logoUrl = item.logoUrl
        val tmdbId = item.tmdbId
        // Null when playbackProgress holds no entry for this localId.
        val progress = playbackProgress.value[item.localId]
        val etiquette = etiquetteMedia(item.name, item.groupTitle, item.language)
        val fillModifier = Modifier.fillMaxWidth()
        composer.startReplaceGroup(597998697)
        sourceInformation(composer, "553@29428L348")
        // Items at index % 4 == 0 pass preview key events to focusSelectedCategory.
        val keyModifier: Modifier
        if (index % 4 == 0) {
            composer.startReplaceGroup(598001100)
            sourceInformation(composer, "CC(remember):TvMoviesScreen.kt#9igjgp")
            val categoryChanged = composer.changed(focusSelectedCategory)
            var onKey = composer.rememberedValue()
            // The key handler is rebuilt only when focusSelectedCategory changes or nothing is
            // stored yet; otherwise the stored one is reused.
            if (categoryChanged || onKey === Composer.Empty) {
                onKey = FocusSelectedCategoryKeys(focusSelectedCategory)
                composer.updateRememberedValue(onKey)
            }
            composer.endReplaceGroup()
            keyModifier = Modifier.onPreviewKeyEvent(onKey as (KeyEvent) -> Boolean)
        } else {
            keyModifier = Modifier
        }
        composer.endReplaceGroup()
        // Index 0 and the index held in lastClickedItemIndex get focus requesters; one cell can
        // carry both.
        val itemModifier = fillModifier.then(keyModifier)
            .then(if (index == 0) Modifier.focusRequester(firstItemFocusRequester) else Modifier)
            .then(
                if (index == lastClickedItemIndex.value) Modifier.focusRequester(clickedItemFocusRequester)
                else Modifier
            )
        composer.startReplaceGroup(598036783)
        sourceInformation(composer, "CC(remember):TvMoviesScreen.kt#9igjgp")
        // The click handler is built from index, view model, grid state, callback, item, click
        // state and category, so a change to any of them replaces the remembered one.
        val invalid = composer.changed(lastClickedItemIndex) or
                ((((dirty and 0x70) xor 0x30) > 32 && composer.changed(index)) || (dirty and 0x30) == 32) or
                composer.changedInstance(viewModel) or composer.changed(selectedCategory) or
                composer.changed(gridState) or composer.changed(onOpenMovie) or
                composer.changedInstance(item)
        var onSelect = composer.rememberedValue()
        if (invalid || onSelect === Composer.Empty) {
            onSelect = MovieClickHandler(
                index,
                viewModel,
                gridState,
                onOpenMovie,
                item,
                lastClickedItemIndex,
                selectedCategory
            )
            composer.updateRememberedValue(onSelect)
        }
        composer.endReplaceGroup()
        TvPosterCard(
            name, logoUrl, itemModifier, 0f, null, null, progress, tmdbId, etiquette,
            onSelect as Function0<Unit>, null, composer, 0, 0, 1080
        )
        // Closes the group opened at 1357122017; groups must end in the reverse order they were
        // started.
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
