/*
 * Starts a playlist import for one profile, picking the source from its login type: Xtream with a
 * base URL refreshes through playlistRepository, M3U with a URL loads that list, and any other
 * profile sets sansSource. Progress updates go straight to the repository call.
 */
package com.jalranor.powtv_mobile.data.repository

import android.util.Log
import com.jalranor.powtv_mobile.data.model.ImportProgress
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.session.LoginType
import kotlin.jvm.internal.Ref

// ===== Import (Xtream / M3U) avec rapport de progression =====

// Le résultat de l'import est enveloppé tel quel : seule une exception levée ici donne un échec.
suspend fun ActivateurDePlaylist.activerImportIssue(profil: Profile, forcer: Boolean, sansSource: Ref.BooleanRef, progres: (ImportProgress) -> Unit): Result<Any> {
    return try {
        // An Xtream profile with a blank base URL goes to the no-source branch; it never tries the
        // M3U URL.
        if (profil.loginType == LoginType.XTREAM &&
            !profil.xtreamBaseUrl.isNullOrBlank()) {
            Result.success(
                playlistRepository.refreshXtreamIfNeeded(
                    profil.xtreamBaseUrl!!,
                    profil.xtreamUsername ?: "",
                    profil.xtreamPassword ?: "",
                    profil.id,
                    forcer,
                    true,
                    progres
                )
            )
        } else if (profil.loginType == LoginType.M3U &&
            !profil.m3uUrl.isNullOrBlank()) {
            Result.success(playlistRepository.loadM3U(profil.m3uUrl!!, profil.id, forcer, progres))
        } else {
            Log.w("PlaylistImport", "AUCUNE SOURCE pour ${profil.name} : type=${profil.loginType} baseVide=${profil.xtreamBaseUrl.isNullOrBlank()} m3uVide=${profil.m3uUrl.isNullOrBlank()}")
            // This branch and a real import both return success, so this flag is how the caller
            // tells them apart.
            sansSource.element = true
            Result.success(Unit)
        }
    } catch (e: Throwable) {
        Result.failure(e)
    }
}
