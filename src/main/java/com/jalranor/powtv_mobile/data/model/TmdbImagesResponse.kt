package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only the logos of an images response are read. An absent "logos" field leaves the empty
 * default list.
 */
data class TmdbImagesResponse(
    @SerializedName("logos")
    val logos: List<TmdbImage> = emptyList()
)
