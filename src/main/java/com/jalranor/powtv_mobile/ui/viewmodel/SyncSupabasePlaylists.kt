/*
 * Syncs playlists through the Supabase repository, turning any thrown exception into a failed
 * Result.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

internal suspend fun SplashViewModel.syncSupabasePlaylists(): Result<Unit> = runCatching {
    supabasePlaylistRepository.syncPlaylists()
}
