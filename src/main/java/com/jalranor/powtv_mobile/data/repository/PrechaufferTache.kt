package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.model.TmdbMovie
import kotlinx.coroutines.sync.Semaphore

// Corps d'une tâche de [ActivateurDePlaylist.prechaufferCorrespondances] : sous la
// bride du sémaphore, cherche la meilleure correspondance du film dans la playlist.
// Toute erreur est capturée dans le Result ; le permis est toujours rendu.
internal suspend fun prechaufferTache(
    bride: Semaphore,
    playlist: ActivateurDePlaylist,
    titre: String,
    movie: TmdbMovie,
    langue: String,
    profileId: String
): Result<PlaylistItem?> {
    // The permit is acquired before runCatching, so a cancelled wait leaves no permit to return.
    bride.acquire()
    return runCatching {
        // A null originalTitle is dropped; the year is the date's first four characters, so
        // "2019-05-01" gives 2019, else null.
        playlist.playlistRepository.findBestMatchByAnyTitle(
            StreamType.MOVIE,
            listOfNotNull(titre, movie.originalTitle),
            langue,
            movie.releaseDate?.take(4)?.toIntOrNull(),
            profileId,
            movie.id,
            true
        )
    }.also { bride.release() }
}
