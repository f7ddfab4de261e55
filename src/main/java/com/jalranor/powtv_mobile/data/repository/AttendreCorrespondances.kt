/*
 * Launches one concurrent lookup per titled film and series, all sharing one four-permit semaphore
 * and the preferred language, then suspends until every lookup completes.
 */
package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.TmdbMovie
import com.jalranor.powtv_mobile.data.model.TmdbTv
import com.jalranor.powtv_mobile.data.model.languePreferee
import kotlinx.coroutines.async
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Semaphore

internal suspend fun CoroutineScope.attendreCorrespondances(
    films: List<TmdbMovie>, series: List<TmdbTv>, playlist: ActivateurDePlaylist, profileId: String
) {
    val langue = languePreferee()
    // At most 4 lookups run at the same time
    val semaphore = Semaphore(permits = 4)
    // Null or blank titles get no task: three films, one blank, yield two tasks.
    val taches = films.mapNotNull { m -> m.title?.takeIf(String::isNotBlank)?.let { async { prechaufferTache(semaphore, playlist, it, m, langue, profileId) } } } +
        series.mapNotNull { s -> s.name?.takeIf(String::isNotBlank)?.let { async { chercherSerieCorrespondance(semaphore, playlist, it, s, langue, profileId) } } }
    // Results are discarded; only completion matters.
    taches.forEach { it.await() }
}
