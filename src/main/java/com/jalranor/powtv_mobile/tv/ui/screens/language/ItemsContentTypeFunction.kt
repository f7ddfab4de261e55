/*
 * Wraps a per-language content-type lambda as an index function that looks up items[i] and
 * forwards it.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.language

import com.jalranor.powtv_mobile.util.AppLanguage

private class ItemsContentTypeFunction(
    private val contentType: (AppLanguage) -> Any?,
    private val items: List<AppLanguage>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
