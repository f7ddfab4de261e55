/*
 * Pairs an optional rating with an optional movie or show reference.
 */
package com.jalranor.powtv_mobile.data.trakt

data class TraktRatingItem(
    val rating: Int? = null,
    val movie: TraktContentRef? = null,
    val show: TraktContentRef? = null,
)
