/*
 * Reports whether the repository returns any movie item for "All" when asked with a limit of 1.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.StreamType

internal suspend fun hasMovieItems(viewModel: MoviesViewModel): Boolean {
    return viewModel.repository.getItemsLimited(StreamType.MOVIE, "All", 1).isNotEmpty()
}
