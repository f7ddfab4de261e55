/*
 * On each new set of hidden live categories, stores the set on the view model and rebuilds the
 * recent channels from the repository's twelve latest live items, minus those in hidden groups.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.StreamType
import kotlinx.coroutines.flow.FlowCollector

internal class HiddenLiveCollector(
    private val viewModel: HomeViewModel,
    private val profileId: String?,
) : FlowCollector<Set<String>> {
    override suspend fun emit(value: Set<String>) {
        viewModel._hiddenLiveCategories.value = value
        try {
            // Drop recently added channels whose non-blank group is hidden
            viewModel._recentChannels.value = viewModel.repository.getRecentlyAdded(StreamType.LIVE, 12, profileId)
                .filterNot { item ->
                    val groupTitle = item.groupTitle
                    !groupTitle.isNullOrBlank() && value.contains(groupTitle)
                }
        } catch (error: Exception) {
            // On failure the list is cleared rather than left holding channels filtered against an
            // older set.
            error.printStackTrace()
            viewModel._recentChannels.value = emptyList()
        }
    }
}
