package com.jalranor.powtv_mobile.data.repository

import android.util.Log
import com.jalranor.powtv_mobile.data.model.ImportProgress
import com.jalranor.powtv_mobile.data.model.ImportStage
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.model.TmdbMovie
import com.jalranor.powtv_mobile.data.model.TmdbTv
import com.jalranor.powtv_mobile.data.session.LoginType
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.jvm.internal.Ref

/**
 * Orchestration de l'activation d'une copie de playlist pour un profil : ce qu'il
 * faut importer (ou réparer), dans quel ordre, et préchauffer les caches à la suite.
 */
@Singleton
class ActivateurDePlaylist @Inject constructor(
    internal val playlistRepository: PlaylistRepository,
    internal val tmdbRepository: TmdbRepository
) {

    suspend fun estPrete(cible: Profile): Boolean {
        // Prête seulement si les caches du profil ont déjà été chauffés, qu'aucun type de
        // contenu ne manque et que le mapping des catégories n'a pas besoin de réparation.
        if (cible.id !in dejaChauffees) return false
        // A failed check falls back to a non-empty list, so an unreadable state counts as not
        // ready rather than ready.
        val manquants = runCatching {
            playlistRepository.missingTypesForProfile(
                cible.id, cible.showLive, cible.showVod, cible.showSeries
            )
        }.getOrDefault(listOf(StreamType.LIVE))
        if (manquants.isNotEmpty()) return false
        // Here a failed check means "needs repair", which also makes the profile not ready.
        return !runCatching { playlistRepository.needsCategoryRepair(cible.id) }.getOrDefault(true)
    }

    suspend fun catalogueVide(cible: Profile): Boolean {
        val typesActifs = listOf(cible.showLive, cible.showVod, cible.showSeries).count { it }
        // With no content type enabled, the catalogue is never reported empty.
        if (typesActifs == 0) return false
        // The catalogue is empty only when every enabled type is missing; a failed check reports
        // it as not empty.
        return runCatching {
            playlistRepository.missingTypesForProfile(
                cible.id, cible.showLive, cible.showVod, cible.showSeries
            ).size == typesActifs
        }.getOrDefault(false)
    }

    /**
     * Garantit qu'une copie complète est prête pour ce profil. Si une importation de
     * fond tourne déjà, on l'attend (10 min au plus) au lieu d'en lancer une seconde.
     *
     * Émet la progression via [progres] et le nom du profil via [nom], tous deux remis
     * à `null` à la fin. Renvoie `true` si l'import s'est terminé proprement, `false`
     * s'il a échoué, expiré ou été interrompu.
     */
    suspend fun activer(
        cible: Profile,
        progres: (ImportProgress?) -> Unit,
        nom: (String?) -> Unit
    ): Boolean {
        // Une importation de fond est déjà lancée : on attend qu'elle se termine au lieu
        // d'en lancer une seconde.
        if (runCatching { playlistRepository.importDeFondEnCours(cible.id) }.getOrDefault(false)) {
            nom(cible.name)
            progres(ImportProgress("", stage = ImportStage.PREPARING))
            withTimeoutOrNull(600_000L) {
                runCatching { playlistRepository.attendreImportDeFond(cible.id) }
            }
        }
        // Unlike the readiness check, failures here fall back to "nothing missing" and "no
        // repair", which can lead to warm-up only.
        val manquants = runCatching {
            playlistRepository.missingTypesForProfile(cible.id, cible.showLive, cible.showVod, cible.showSeries)
        }.getOrDefault(emptyList())
        var reparationCategories = runCatching { playlistRepository.needsCategoryRepair(cible.id) }
            .getOrDefault(false)
        val serveur = cible.xtreamBaseUrl
        // Category repair runs only for Xtream logins with a non-blank base URL; other profiles go
        // to the full import.
        if (reparationCategories && cible.loginType == LoginType.XTREAM && !serveur.isNullOrBlank()) {
            nom(cible.name)
            progres(ImportProgress("", stage = ImportStage.FETCHING_CATEGORIES))
            // The repair result is ignored. The repair flag is read again below, so a successful
            // repair can avoid a full import.
            withTimeoutOrNull(90_000L) { runCatching { activerRepairMissingCategories(cible) } }
            reparationCategories = runCatching { playlistRepository.needsCategoryRepair(cible.id) }
                .getOrDefault(false)
        }
        if (manquants.isEmpty() && !reparationCategories) {
            // Rien à importer : on se contente de préchauffer les caches.
            prechauffageSeul(cible.id, progres)
            progres(null)
            nom(null)
            return true
        }
        // Only reached when something is missing or a repair is still needed, so this is always
        // true.
        val importFragile = reparationCategories || manquants.isNotEmpty()
        val interruption = Ref.BooleanRef()
        nom(cible.name)
        progres(ImportProgress("", stage = ImportStage.PREPARING))
        try {
            var erreur = false
            // A null result means the 10 min limit was hit. A wrapped failure means the import
            // threw.
            val issue = withTimeoutOrNull(600_000L) {
                activerImportIssue(cible, importFragile, interruption, progres)
            }
            if (issue == null) {
                Log.w("PlaylistImport", "IMPORT EXPIRE (10 min) pour ${cible.name}")
                erreur = true
            } else if (issue.isFailure) {
                Log.w("PlaylistImport", "IMPORT ECHOUE pour ${cible.name} : ${issue.exceptionOrNull()}")
                erreur = true
            }
            // Caches are warmed even after a failed or expired import.
            progres(ImportProgress("", 0.97f, ImportStage.PREPARING_HOME))
            chauffeLesCaches(cible.id)
            progres(ImportProgress("", 1f, ImportStage.FINISHED))
            // This runs before the finally block, so the display is cleared after FINISHED is
            // shown.
            return !interruption.element && !erreur
        } finally {
            // Efface l'affichage de cette activation, quelle qu'en soit l'issue.
            progres(null)
            nom(null)
        }
    }

    private suspend fun prechauffageSeul(
        profileId: String,
        progres: (ImportProgress?) -> Unit
    ) {
        // Both preloads run in parallel and their failures are swallowed. The profile is marked
        // warmed even if both fail.
        coroutineScope {
            val pageInitiale = async {
                runCatching { playlistRepository.preloadCategoriesAndFirstPage(profileId) }
                    .isSuccess
            }
            val tmdb = async {
                runCatching { coroutineScope { chauffeLesCachesCorps(this@ActivateurDePlaylist, profileId) } }
                Unit
            }
            pageInitiale.await()
            tmdb.await()
            dejaChauffees.add(profileId)
        }
    }

    // Profils dont les caches locaux ont déjà été chauffés. En mémoire seulement :
    // l'ensemble est perdu au redémarrage du processus.
    private val dejaChauffees = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())

    /**
     * Chauffe les caches locaux du profil (correspondances du catalogue, puis catégories
     * et première page), en 90 s au plus, puis marque le profil comme chauffé.
     */
    internal suspend fun chauffeLesCaches(profileId: String) {
        // Plafond global de la chauffe.
        withTimeoutOrNull(90_000) {
            // A failure while warming the catalogue matches does not skip the category preload.
            // Both steps share the 90 s limit.
            runCatching {
                coroutineScope { chauffeLesCachesCorps(this@ActivateurDePlaylist, profileId) }
            }
            runCatching { playlistRepository.preloadCategoriesAndFirstPage(profileId) }
        }
        // The profile is marked warmed even when the limit expired or a step failed.
        dejaChauffees += profileId
    }

    internal suspend fun prechaufferCorrespondances(
        profileId: String,
        films: List<TmdbMovie>,
        series: List<TmdbTv>
    ) {
        // Film and series matches are warmed together, four lookups at a time; each lookup's
        // failure is swallowed on its own.
        coroutineScope { attendreCorrespondances(films, series, this@ActivateurDePlaylist, profileId) }
    }
}
