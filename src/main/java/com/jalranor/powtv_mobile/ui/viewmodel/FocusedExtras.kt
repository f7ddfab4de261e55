/*
 * Immutable record pairing a local id with an optional logo URL and overview text, plus two
 * boolean flags that default to false.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

data class FocusedExtras(
    val localId: Int,
    val logoUrl: String? = null,
    val overview: String? = null,
    val loading: Boolean = false,
    val logoTried: Boolean = false
)
