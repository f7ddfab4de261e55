/*
 * Turns a per-language key lambda into an index function returning key(items[i]); an index outside
 * items throws.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.language

import com.jalranor.powtv_mobile.util.AppLanguage

private class ItemsKeyFunction(
    private val key: (AppLanguage) -> Any,
    private val items: List<AppLanguage>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
