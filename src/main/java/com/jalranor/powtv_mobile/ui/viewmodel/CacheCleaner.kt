package com.jalranor.powtv_mobile.ui.viewmodel

/** Deletes all app-owned caches (player, image, internal, code cache and external). */
internal class CacheCleaner(private val viewModel: SettingsViewModel) {
    /**
     * The result covers only the external cache: null when it is unavailable. Failures on the
     * internal or code cache are not reported.
     */
    fun clearCache(): Boolean? {
        val exoCache = viewModel.context.cacheDir.resolve("exo_cache")
        if (exoCache.exists()) exoCache.deleteRecursively()

        val imageCache = viewModel.context.cacheDir.resolve("image_cache")
        if (imageCache.exists()) imageCache.deleteRecursively()

        // Clear the internal cacheDir
        viewModel.context.cacheDir.deleteRecursively()

        // Also clear the code cache
        viewModel.context.codeCacheDir.deleteRecursively()

        // Clear external cache if available
        return viewModel.context.externalCacheDir?.deleteRecursively()
    }
}
