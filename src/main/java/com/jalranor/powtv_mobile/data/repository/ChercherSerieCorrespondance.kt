/*
 * Finds the best playlist series match while holding a semaphore permit, and wraps any thrown
 * exception in a failed Result.
 */
package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.model.TmdbTv
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

internal suspend fun chercherSerieCorrespondance(
    semaphore: Semaphore, playlist: ActivateurDePlaylist, titre: String, tv: TmdbTv,
    langue: String, profileId: String
): Result<PlaylistItem?> = semaphore.withPermit {
    runCatching {
        // The year is the first four characters of firstAirDate, so "2019-05-12" gives 2019; a
        // non-numeric prefix gives null.
        playlist.playlistRepository.findBestMatchByAnyTitle(
            StreamType.SERIES, listOfNotNull(titre, tv.originalName),
            langue, tv.firstAirDate?.take(4)?.toIntOrNull(), profileId, tv.id, true
        )
    }
}
