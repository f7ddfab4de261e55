package com.jalranor.powtv_mobile.data.session

import android.util.Log
import com.jalranor.powtv_mobile.data.model.AssignPlaylistProfileRequest
import com.jalranor.powtv_mobile.data.model.UserProfile

/**
 * Liaison playlist↔profil actif : pousse l'affectation best-effort au backend.
 * Sans identifiants d'appareil, rien n'est envoyé. Tolérant aux erreurs : un
 * échec est seulement journalisé.
 *
 * Owner : [UserProfileRepository.assignPlaylistToActiveProfile].
 */
internal class AssignPlaylistToActiveProfileSync(
    private val repository: UserProfileRepository,
    private val remoteId: String,
    private val profile: UserProfile,
) {
    suspend operator fun invoke() {
        // Any exception, cancellation included, is caught and only logged, so the caller never
        // sees a failure.
        runCatching {
            // runCatching is inline, so this return leaves invoke entirely: with no device
            // credentials, nothing is sent and nothing is logged.
            val dc = repository.deviceCreds() ?: return
            repository.supabaseService.assignPlaylistProfile(
                AssignPlaylistProfileRequest(
                    macAddress = dc.first,
                    deviceKey = dc.second,
                    playlistId = remoteId,
                    profileId = profile.id,
                )
            )
        }.onFailure { Log.w("UserProfileRepo", "assign-playlist sync échouée (best-effort)", it) }
    }
}
