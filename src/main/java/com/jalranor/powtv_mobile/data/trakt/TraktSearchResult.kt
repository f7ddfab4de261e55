/*
 * Search result holding optional movie and show references, both null unless set.
 */
package com.jalranor.powtv_mobile.data.trakt

data class TraktSearchResult(
    val movie: TraktSearchRef? = null,
    val show: TraktSearchRef? = null
)
