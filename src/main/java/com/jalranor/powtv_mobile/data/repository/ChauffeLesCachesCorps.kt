package com.jalranor.powtv_mobile.data.repository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

// Corps de [ActivateurDePlaylist.chauffeLesCaches] : charge les 4 catégories en
// parallèle, joint les listes (une catégorie en échec compte comme vide), puis
// préchauffe les correspondances.
internal suspend fun CoroutineScope.chauffeLesCachesCorps(
    playlist: ActivateurDePlaylist,
    profileId: String
) {
    // All four loads start before any await, so they run concurrently and the awaits below only
    // wait for the slowest.
    val filmsTendance = async { playlist.chargeFilmsTendance() }
    val filmsPopulaires = async { playlist.chargeFilmsPopulaires() }
    val seriesTendance = async { playlist.chargeSeriesTendance() }
    val seriesPopulaires = async { playlist.chargeSeriesPopulaires() }
    // A failed Result gives null here, then an empty list, so movies or tvShows may be empty.
    val movies =
        (filmsTendance.await().getOrNull().orEmpty() + filmsPopulaires.await().getOrNull().orEmpty())
    val tvShows =
        (seriesTendance.await().getOrNull().orEmpty() + seriesPopulaires.await().getOrNull().orEmpty())
    playlist.prechaufferCorrespondances(profileId, movies, tvShows)
}
