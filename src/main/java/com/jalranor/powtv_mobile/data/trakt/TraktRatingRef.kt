package com.jalranor.powtv_mobile.data.trakt

import com.google.gson.annotations.SerializedName

/**
 * One rated title for sync/ratings: the score goes out under the JSON key rating. A null score
 * (removal) is left out of the JSON.
 */
data class TraktRatingRef(
    @SerializedName("rating") val score: Int? = null,
    val ids: TraktIds
)
