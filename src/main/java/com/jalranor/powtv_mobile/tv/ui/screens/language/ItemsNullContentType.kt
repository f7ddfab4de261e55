/*
 * Content-type function that ignores the language it gets and always returns null.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.language

import com.jalranor.powtv_mobile.util.AppLanguage

internal object ItemsNullContentType : (AppLanguage) -> Nothing? {
    override fun invoke(v: AppLanguage): Nothing? = null
}
