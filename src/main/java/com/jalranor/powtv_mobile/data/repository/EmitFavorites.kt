package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.Profile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/** Émet les favoris du profil donné, ou ceux de l'identifiant vide en l'absence de profil. */
@Suppress("UNCHECKED_CAST")
internal suspend inline fun <T> PlaylistRepository.emitFavorites(
    collector: FlowCollector<T>,
    profile: Profile?,
) {
    // Unchecked cast: a T other than the DAO element type fails only where values are used.
    collector.emitAll(playlistDao.getFavorites(profile?.id ?: "") as Flow<T>)
}
