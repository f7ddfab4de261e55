package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.StreamType

/** Loads the live TV categories of the given profile. */
internal suspend fun LiveTvViewModel.loadRawCategories(profileId: String): List<String> =
    repository.getCategories(StreamType.LIVE, profileId)
