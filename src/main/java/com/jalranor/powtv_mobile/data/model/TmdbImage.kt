package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

/**
 * One image of `movie/{id}/images` or `tv/{id}/images`; [iso6391] is null for an image
 * without text.
 */
data class TmdbImage(
    @SerializedName("file_path")
    val filePath: String? = null,

    @SerializedName("iso_639_1")
    val iso6391: String? = null,

    @SerializedName("vote_average")
    val voteAverage: Double? = null
)
