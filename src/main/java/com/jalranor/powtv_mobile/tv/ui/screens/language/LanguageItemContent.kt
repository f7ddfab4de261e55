/*
 * Renders one language entry, chosen by index, as a compact LanguageRow tied to shared selection
 * state. Clicking stores the language tag in selectedTag, collapses the list through expanded, and
 * then tries to move focus back to selectorFocus. The row is marked selected when its tag equals
 * selectedTag.value.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.language

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.jalranor.powtv_mobile.util.AppLanguage

private class LanguageItemContent(
    private val items: List<AppLanguage>,
    private val selectedTag: androidx.compose.runtime.MutableState<String>,
    private val expanded: androidx.compose.runtime.MutableState<Boolean>,
    private val selectorFocus: androidx.compose.ui.focus.FocusRequester,
) {
    @Composable
    fun LazyItemScope.Content(i: Int) {
        val lang = items[i]
        LanguageRow(
            label = "${lang.flag}  ${lang.nativeName}",
            onClick = {
                selectedTag.value = lang.tag
                expanded.value = false
                runCatching { selectorFocus.requestFocus() }
            },
            selected = lang.tag == selectedTag.value,
            compact = true,
        )
    }
}
