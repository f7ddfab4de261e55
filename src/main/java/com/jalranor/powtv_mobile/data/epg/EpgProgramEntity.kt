package com.jalranor.powtv_mobile.data.epg

/**
 * Equality compares every field including id, so otherwise identical programs with different ids
 * differ.
 */
data class EpgProgramEntity(
    val id: Long = 0,
    val profileId: String,
    val channelId: String,
    val title: String,
    val description: String? = null,
    val start: Long,
    val stop: Long,
    val category: String? = null,
    val subTitle: String? = null,
    val icon: String? = null,
    val rating: String? = null,
    val year: String? = null
)
