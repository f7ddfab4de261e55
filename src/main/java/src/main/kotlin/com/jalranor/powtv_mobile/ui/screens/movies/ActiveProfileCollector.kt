package com.jalranor.powtv_mobile.ui.screens.movies

import com.jalranor.powtv_mobile.data.model.Profile
import kotlinx.coroutines.flow.FlowCollector

private class ActiveProfileCollector(private val viewModel: MoviesViewModel) : FlowCollector<Profile?> {
    override suspend fun emit(value: Profile?) {
        // The cache loads before the hidden job restarts; a null profile passes a null id.
        viewModel.loadCache(value?.id)
        viewModel.restartHiddenJob(value?.id)
    }
}
