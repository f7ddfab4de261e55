/*
 * Holds what the UI shows for one similar title; poster and backdrop URLs may be null.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.StreamType

data class SimilarUi(
    val localId: Int,
    val type: StreamType,
    val title: String,
    val posterUrl: String?,
    val backdropUrl: String?,
)
