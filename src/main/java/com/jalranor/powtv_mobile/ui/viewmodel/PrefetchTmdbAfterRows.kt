/*
 * A thin suspend wrapper that runs the model's bundle prefetch.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

suspend fun prefetchTmdbAfterRows(model: HomeViewModel) {
    model.prefetchTmdbBundles()
}
