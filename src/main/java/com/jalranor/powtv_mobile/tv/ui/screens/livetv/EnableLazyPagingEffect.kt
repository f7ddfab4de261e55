/*
 * A suspending wrapper that switches the view model into lazy paging.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import com.jalranor.powtv_mobile.ui.viewmodel.LiveTvViewModel

internal suspend fun enableLazyPagingEffect(
    viewModel: LiveTvViewModel,
) {
    viewModel.enableLazyPaging()
}
