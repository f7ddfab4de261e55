package com.jalranor.powtv_mobile.ui.screens.movies

import com.jalranor.powtv_mobile.data.model.PlaylistItem

// Default content type for carousel items: no content type.
object CategoryCarouselNoContentType : Function1<PlaylistItem, Nothing?> {
    /**
     * Every item gets the same null type, so all share one type.
     */
    override fun invoke(item: PlaylistItem): Nothing? = null
}
