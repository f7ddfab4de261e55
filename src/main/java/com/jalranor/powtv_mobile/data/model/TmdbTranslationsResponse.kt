package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

/**
 * `movie/{id}/translations` and `tv/{id}/translations`. An absent "translations" field leaves
 * the empty default list.
 */
data class TmdbTranslationsResponse(
    @SerializedName("translations")
    val translations: List<TmdbTranslation> = emptyList()
)

/**
 * One translation; [iso6391] is its language code.
 */
data class TmdbTranslation(
    @SerializedName("iso_639_1")
    val iso6391: String? = null,

    @SerializedName("data")
    val data: TmdbTranslationData? = null
)

/**
 * The translated title: [title] for a movie, [name] for a series.
 */
data class TmdbTranslationData(
    @SerializedName("title")
    val title: String? = null,

    @SerializedName("name")
    val name: String? = null
)
