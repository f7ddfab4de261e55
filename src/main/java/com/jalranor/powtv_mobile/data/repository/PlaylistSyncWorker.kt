package com.jalranor.powtv_mobile.data.repository

import android.app.ActivityManager
import android.content.Context
import android.util.Log
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.jalranor.powtv_mobile.data.session.LoginType
import com.jalranor.powtv_mobile.data.session.SessionRepository
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first

/**
 * Rafraîchit la playlist du profil actif en **tâche de fond**. Un
 * `enqueueUniquePeriodicWork` (politique `UPDATE`) planifie le rafraîchissement, borné au
 * réseau connecté + batterie non faible, avec backoff exponentiel.
 *
 * Les dépendances sont obtenues via le point d'entrée Hilt applicatif [PlaylistSyncEntryPoint].
 */
@Suppress("TooGenericExceptionCaught")
class PlaylistSyncWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {
    /**
     * The worker is built with only context and params, so its dependencies come from the
     * singleton component at run time.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface PlaylistSyncEntryPoint {
        fun playlistRepository(): PlaylistRepository
        fun sessionRepository(): SessionRepository
    }

    override suspend fun doWork(): Result {
        // Sous pression mémoire : ne pas charger la playlist, on diffère via un retry (backoff).
        if (isLowOnMemory()) {
            Log.w(TAG, "Refresh playlist différé : mémoire basse")
            // Retry rather than success, so the exponential backoff (from 10 s) delays the next
            // attempt.
            return Result.retry()
        }
        return try {
            val entryPoint =
                EntryPointAccessors.fromApplication(
                    applicationContext,
                    PlaylistSyncEntryPoint::class.java,
                )
            val playlistRepo = entryPoint.playlistRepository()
            val sessionRepo = entryPoint.sessionRepository()
            // No active profile, or an id with no matching profile, ends as success: there is
            // nothing to refresh, and retrying would not change that.
            val activeId = sessionRepo.activeProfileId.first() ?: return Result.success()
            val profile =
                sessionRepo.profiles.first().find { it.id == activeId }
                    ?: return Result.success()
            // Un import est déjà en cours : ne pas relancer en parallèle.
            if (playlistRepo.isImporting.value) return Result.success()

            // An Xtream profile with a blank base URL falls through and is not refreshed, because
            // the M3U branch also checks the login type.
            if (profile.loginType == LoginType.XTREAM && !profile.xtreamBaseUrl.isNullOrBlank()) {
                playlistRepo.refreshXtreamIfNeeded(
                    baseUrl = profile.xtreamBaseUrl!!,
                    username = profile.xtreamUsername.orEmpty(),
                    pass = profile.xtreamPassword.orEmpty(),
                    profileId = profile.id,
                    // diff : pas de remplacement destructif en arrière-plan.
                    forceRefresh = false,
                )
            } else {
                val m3u = profile.m3uUrl
                if (profile.loginType == LoginType.M3U && !m3u.isNullOrBlank()) {
                    playlistRepo.loadM3U(m3u, profile.id, forceRefresh = false)
                }
            }
            Result.success()
        } catch (e: Exception) {
            Log.e(TAG, "Refresh playlist périodique échoué", e)
            // Only IOException is treated as transient and retried; any other exception ends this
            // run as failure.
            if (e is IOException) Result.retry() else Result.failure()
        }
    }

    /** `true` si Android signale une mémoire basse. */
    private fun isLowOnMemory(): Boolean =
        try {
            val am = applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            val info = ActivityManager.MemoryInfo()
            am?.getMemoryInfo(info)
            // If the service is unavailable, info keeps its default lowMemory of false and the
            // refresh proceeds.
            info?.lowMemory == true
        } catch (_: Throwable) {
            false
        }

    companion object {
        private const val TAG = "PlaylistSyncWorker"
        private const val UNIQUE_NAME = "playlist-auto-refresh"

        /**
         * Planifie (ou reconfigure) le rafraîchissement périodique. Idempotent via la politique `UPDATE`
         * au nom unique.
         */
        fun schedule(
            context: Context,
            intervalHours: Int,
        ) {
            // Zero or negative intervals become one hour; e.g. 0 gives 1 h, 6 gives 6 h.
            val hours = intervalHours.coerceAtLeast(1).toLong()
            // The initial delay equals the period, so the first run comes one full interval after
            // scheduling, not immediately.
            val request =
                PeriodicWorkRequestBuilder<PlaylistSyncWorker>(hours, TimeUnit.HOURS)
                    .setInitialDelay(hours, TimeUnit.HOURS)
                    .setConstraints(
                        Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.CONNECTED)
                            .setRequiresBatteryNotLow(true)
                            .build(),
                    )
                    .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10_000L, TimeUnit.MILLISECONDS)
                    .build()
            try {
                // Reusing the unique name with UPDATE reconfigures the existing request instead of
                // adding a second periodic job.
                WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                    UNIQUE_NAME,
                    ExistingPeriodicWorkPolicy.UPDATE,
                    request,
                )
            } catch (t: Throwable) {
                // Best-effort : un échec de planification ne doit pas faire planter l'appelant.
                // On logue seulement.
                Log.w(TAG, "schedule échoué (ignoré): ${t.message}")
            }
        }
    }
}
