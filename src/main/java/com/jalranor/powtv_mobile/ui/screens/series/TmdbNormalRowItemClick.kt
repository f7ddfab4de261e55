/*
 * Binds one series item to a click callback, giving a no-argument handler that passes that item.
 */
package com.jalranor.powtv_mobile.ui.screens.series

import com.jalranor.powtv_mobile.ui.model.MatchedTmdbTv

internal class TmdbNormalRowItemClick(
    private val onItemClick: (MatchedTmdbTv) -> Unit,
    private val item: MatchedTmdbTv

) : () -> Unit {
    override fun invoke() {
        onItemClick(item)
    }
}
