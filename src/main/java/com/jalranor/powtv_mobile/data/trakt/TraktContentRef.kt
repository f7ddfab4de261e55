/*
 * Identifies content by optional title, year and ids, all defaulting to null.
 */
package com.jalranor.powtv_mobile.data.trakt

data class TraktContentRef(
    val title: String? = null,
    val year: Int? = null,
    val ids: TraktContentIds? = null
)
