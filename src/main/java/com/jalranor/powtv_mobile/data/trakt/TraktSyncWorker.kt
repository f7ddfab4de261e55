package com.jalranor.powtv_mobile.data.trakt

import android.content.Context
import android.util.Log
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Sync Trakt périodique via WorkManager : le sync se déclenche dès qu'une
 * connexion réseau est dispo.
 */
class TraktSyncWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {

    /**
     * Point d'entrée Hilt utilisé par le worker pour récupérer le
     * [TraktRepository] via [EntryPointAccessors.fromApplication].
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface TraktSyncEntryPoint {
        fun traktRepository(): TraktRepository
    }

    /**
     * Called by WorkManager; the returned Result decides whether this run ends, is retried with
     * backoff, or fails.
     */
    override suspend fun doWork(): Result {
        return try {
            val repository = EntryPointAccessors
                .fromApplication(applicationContext, TraktSyncEntryPoint::class.java)
                .traktRepository()

            // A missing configuration or Trakt connection counts as success, so WorkManager
            // neither retries nor reports a failure.
            if (!repository.isConfigured() || !repository.isConnected()) {
                return Result.success()
            }

            // Recharge l'état local depuis le disque avant de synchroniser.
            repository.hydrateFromDisk()

            // Vide d'abord une éventuelle outbox (échecs push précédents), puis
            // lance la sync rapide changed-only.
            repository.flushOutbox()
            val syncResult = repository.syncChangedOnly()
            // A failed sync result is retried using the backoff criteria instead of failing the
            // run.
            if (syncResult.isSuccess) Result.success() else Result.retry()
        } catch (error: Exception) {
            Log.w(TAG, "Sync Trakt échouée", error)
            // Only an IOException is retried; any other exception fails this run.
            if (error is IOException) Result.retry() else Result.failure()
        }
    }

    companion object {
        private const val TAG = "TraktSyncWorker"
        private const val PERIODIC_NAME = "trakt-sync-periodic"
        private const val ONESHOT_NAME = "trakt-sync-now"

        /** Planifie la sync périodique réseau-seulement, puis une sync immédiate. */
        fun schedule(context: Context) {
            // Programme un worker périodique toutes les 6h, réseau-seulement,
            // sync incrémental (ne ramène que ce qui a changé).
            val periodic = PeriodicWorkRequestBuilder<TraktSyncWorker>(6, TimeUnit.HOURS)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .setRequiresBatteryNotLow(true)
                        .build(),
                )
                // Backoff exponentiel min 10s en cas d'échecs répétés
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10_000L, TimeUnit.MILLISECONDS)
                .build()

            // Enqueue errors are logged and swallowed, so scheduling never throws to the caller.
            runCatching {
                // KEEP leaves an existing periodic schedule untouched, so repeated calls do not
                // restart the 6-hour period.
                WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                    PERIODIC_NAME,
                    ExistingPeriodicWorkPolicy.KEEP,
                    periodic,
                )
            }.onFailure {
                Log.w(TAG, "enqueue périodique échoué (ignoré): ${it.message}")
            }

            // Runs on every call, even when the periodic work was already queued.
            syncNow(context)
        }

        /** Déclenche un push/sync unique. */
        fun syncNow(context: Context) {
            // Unlike the periodic work, there is no battery constraint, only a network one.
            val oneShot = OneTimeWorkRequestBuilder<TraktSyncWorker>()
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build(),
                )
                .setInitialDelay(5, TimeUnit.SECONDS) // petit délai de groupage
                .build()

            runCatching {
                // REPLACE cancels a pending or running one-shot, so rapid calls collapse into a
                // single run 5s after the last one.
                WorkManager.getInstance(context).enqueueUniqueWork(
                    ONESHOT_NAME,
                    ExistingWorkPolicy.REPLACE,
                    oneShot,
                )
            }.onFailure {
                Log.w(TAG, "enqueue ponctuel échoué (ignoré): ${it.message}")
            }
        }
    }
}
