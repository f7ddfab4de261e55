package com.jalranor.powtv_mobile.ui.viewmodel

/**
 * Deletes the catalog cache file. Best-effort: any failure is ignored.
 */
internal fun LiveTvViewModel.clearCatalogCacheFile() {
    // runCatching also swallows exceptions thrown while resolving the file.
    runCatching { catalogCacheFile().delete() }
}
