package com.jalranor.powtv_mobile.data.epg

import android.app.ActivityManager
import android.content.Context
import android.util.Log
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.session.SessionRepository
import dagger.hilt.android.EntryPointAccessors
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first

/**
 * Worker background qui rafraîchit le cache EPG d'un profil. Délègue le
 * travail à [EpgRepository.refreshEpg] — le worker ne fait que (a)
 * retrouver le profil cible, (b) poser les contraintes WorkManager et (c)
 * propager l'échec réseau en `Result.retry()` avec backoff exponentiel.
 *
 * Un unique work name par profil (`epg-sync-<profileId>`) garantit
 * qu'il n'y a jamais deux refresh en parallèle pour le même profil.
 *
 * Le worker récupère `SessionRepository` + `EpgRepository` via un
 * [EpgSyncEntryPoint] Dagger.
 */
class EpgSyncWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {

    /**
     * Point d'entrée Hilt dédié au worker, exposant `SessionRepository`
     * et `EpgRepository`.
     */
    @dagger.hilt.EntryPoint
    @dagger.hilt.InstallIn(dagger.hilt.components.SingletonComponent::class)
    interface EpgSyncEntryPoint {
        fun sessionRepository(): SessionRepository
        fun epgRepository(): EpgRepository
    }

    override suspend fun doWork(): Result {
        // This check runs before any repository work, and a deferral here also counts against the
        // retry budget.
        if (isLowOnMemory()) {
            Log.w(TAG, "Refresh EPG différé : mémoire basse")
            return abandonneOuReessaie("mémoire basse")
        }
        // Missing input keys give a non-forced refresh and a null target, which falls back to the
        // active profile.
        val forceRefresh = inputData.getBoolean(KEY_FORCE, false)
        val targetProfileId = inputData.getString(KEY_PROFILE_ID)
        return try {
            val entry = EntryPointAccessors.fromApplication(
                applicationContext,
                EpgSyncEntryPoint::class.java,
            )
            val sessionRepo = entry.sessionRepository()
            val epgRepo = entry.epgRepository()

            // Profil ciblé s'il existe encore, sinon repli sur le profil actif.
            val profile = (if (targetProfileId != null) {
                // If the target profile no longer exists, this falls back to the active profile
                // rather than skipping the refresh.
                sessionRepo.profiles.first().firstOrNull { it.id == targetProfileId }
            } else {
                null
            }) ?: sessionRepo.activeProfile.first() ?: run {
                Log.w(TAG, "Aucun profil pour le refresh EPG")
                // Success, not failure: with no profile there is nothing worth retrying.
                return Result.success()
            }
            // Profiles with the EPG hidden finish as success without any refresh.
            if (!profile.showEpg) return Result.success()
            val refreshed = epgRepo.refreshEpg(profile, forceRefresh)
            // A false return from refreshEpg uses the same retry budget as a network error.
            if (refreshed) Result.success() else abandonneOuReessaie("refreshEpg a refusé")
        } catch (e: Exception) {
            Log.e(TAG, "Refresh EPG échoué", e)
            // IOException -> on retentera ; toute autre exception (parse,
            // null pointers internes, etc.) repasse en failure pour
            // ne pas tourner en boucle.
            if (e is IOException) abandonneOuReessaie("réseau") else Result.failure()
        }
    }

    /** Budget de reprises limité : au-delà de [MAX_TENTATIVES] essais, on
     *  abandonne proprement (success) au lieu de réessayer. */
    private fun abandonneOuReessaie(motif: String): Result {
        // runAttemptCount starts at 0, so with MAX_TENTATIVES = 4 attempts 0 to 3 may retry and
        // the fifth run stops. Giving up returns success, so the work never ends as failed.
        if (runAttemptCount >= MAX_TENTATIVES) {
            Log.w(TAG, "Refresh EPG abandonné après ${runAttemptCount + 1} tentatives ($motif)")
            return Result.success()
        }
        return Result.retry()
    }

    private fun isLowOnMemory(): Boolean = try {
        val am = applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // A missing ActivityManager or any error reads as not low, so this check never blocks a
        // refresh on its own.
        if (am == null) false else ActivityManager.MemoryInfo().also { am.getMemoryInfo(it) }.lowMemory
    } catch (_: Throwable) {
        false
    }

    companion object {
        private const val TAG = "EpgSyncWorker"
        private const val KEY_FORCE = "force"
        private const val KEY_PROFILE_ID = "profile_id"
        private const val UNIQUE_PREFIX = "epg-sync-"

        /** Reprises au plus pour une tâche EPG en arrière-plan avant abandon propre. */
        private const val MAX_TENTATIVES = 4

        /** Délai par défaut avant la première exécution. */
        private const val DEFAULT_INITIAL_DELAY_SECONDS = 30L

        /**
         * Met en file un refresh pour [profileId] sous un work unique
         * nommé `epg-sync-<profileId>`. Avec [force], le work remplace
         * l'éventuel précédent et `refreshEpg` reçoit le flag de
         * rafraîchissement forcé ; sinon un work déjà en file est conservé.
         *
         * Backoff : exponentiel, à partir de 10 s.
         */
        fun enqueue(
            context: Context,
            profileId: String?,
            force: Boolean = false,
            initialDelaySeconds: Long = DEFAULT_INITIAL_DELAY_SECONDS,
        ) {
            val data = androidx.work.Data.Builder()
                .putBoolean(KEY_FORCE, force)
                .putString(KEY_PROFILE_ID, profileId)
                .build()
            // The initial delay is clamped to 0 or more. Exponential backoff from 10 s gives retry
            // delays of about 10, 20, 40 and 80 s.
            val request = OneTimeWorkRequest.Builder(EpgSyncWorker::class.java)
                .setInputData(data)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .setRequiresBatteryNotLow(true)
                        .build(),
                )
                .setInitialDelay(
                    initialDelaySeconds.coerceAtLeast(0L),
                    TimeUnit.SECONDS,
                )
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    10_000L,
                    TimeUnit.MILLISECONDS,
                )
                .build()
            // Best-effort : si la mise en file échoue, on log et on ignore.
            runCatching {
                // Enqueues with a null profileId all share one unique name, so they replace or
                // keep each other.
                WorkManager
                    .getInstance(context)
                    .enqueueUniqueWork(
                        uniqueName(profileId),
                        // REPLACE pour les appels forcés, KEEP sinon.
                        if (force) {
                            // REPLACE cancels any pending or running work under the same name,
                            // including one already refreshing.
                            androidx.work.ExistingWorkPolicy.REPLACE
                        } else {
                            androidx.work.ExistingWorkPolicy.KEEP
                        },
                        request,
                    )
            }.onFailure { Log.w(TAG, "enqueue échoué (ignoré): ${it.message}") }
        }

        /** Nom stable du worker par profil, pour éviter les doublons. */
        private fun uniqueName(profileId: String?): String =
            "$UNIQUE_PREFIX${profileId ?: ""}"
    }
}
