/*
 * Builds one category rail row from its index: it looks up the category, marks it selected when it
 * equals selected, wraps the callbacks in remembered actions and hands everything to CategoryRow.
 * Only the row at index anchor carries focusRequester.
 */
package com.jalranor.powtv_mobile.tv.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

/** Ligne du rail des catégories ; seule la ligne d'index `anchor`
 *  porte le FocusRequester. */
internal class CategoryRailItemContent(
    private val items: List<String>, private val selected: String,
    private val onSelect: (String) -> Unit, private val onEnterGrid: () -> Unit,
    private val anchor: Int, private val focusRequester: FocusRequester,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val cat = items[index]
        val isSelected = cat == selected
        val onSelectCat = remember(onSelect, cat) { CategoryRailSelectAction(onSelect, cat) }
        // Keyed on selected too, since the action compares cat with selected when it is built.
        val onEnterOrSelect = remember(cat, selected, onEnterGrid, onSelect) {
            CategoryRailEnterOrSelectAction(cat, selected, onEnterGrid, onSelect)
        }
        // Every other row gets the plain Modifier.
        val rowMod = if (index == anchor) Modifier.focusRequester(focusRequester) else scope.run { Modifier }
        CategoryRow(cat, isSelected, onSelectCat, onEnterOrSelect, rowMod)
    }
}
