package com.jalranor.powtv_mobile.tv.ui.screens.search

import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.ui.viewmodel.SearchViewModel

/**
 * Filter tile select callback — forwards the chosen [StreamType] filter
 * to the search view-model.
 */
class FilterSelectAction(
    private val viewModel: SearchViewModel,
    private val type: StreamType?,
) : () -> Unit {
    /**
     * Forwards every select, even of the filter already chosen. No check is made here.
     */
    override fun invoke() = viewModel.onFilterSelected(type)
}
