package com.jalranor.powtv_mobile.ui.viewmodel

/** Removes hero_ prefixed files from the app cache directory. */
internal class HeroFileDeleter(private val viewModel: SettingsViewModel) {
    fun deleteHeroFiles() {
        // A null listing deletes nothing, and one failed delete does not stop the rest.
        viewModel.context.cacheDir.listFiles()
            ?.filter { it.name.startsWith("hero_") }
            ?.forEach { runCatching { it.delete() } }
    }
}
