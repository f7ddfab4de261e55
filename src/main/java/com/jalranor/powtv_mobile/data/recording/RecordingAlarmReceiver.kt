package com.jalranor.powtv_mobile.data.recording

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.content.ContextCompat
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Reçoit l'alarme d'un enregistrement programmé et lance [RecordingService].
 *
 * Filtre les alarmes déjà expirées : ne démarre PAS le service si le
 * programme est déjà terminé.
 */
class RecordingAlarmReceiver : BroadcastReceiver() {

    companion object {
        const val ACTION_FIRE = "com.jalranor.powtv.dvr.ALARM_FIRE"
        const val EXTRA_ID = "rec_id"
        const val EXTRA_NAME = "rec_name"
        const val EXTRA_URL = "rec_url"
        const val EXTRA_END_MS = "rec_end_ms"
        private const val TAG = "RecordingAlarmReceiver"
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTION_FIRE) return
        // Without an id or a URL the alarm is dropped with no start and no cleanup; a missing name
        // falls back to "Live".
        val id = intent.getStringExtra(EXTRA_ID) ?: return
        val name = intent.getStringExtra(EXTRA_NAME) ?: "Live"
        val url = intent.getStringExtra(EXTRA_URL) ?: return
        val endMs = intent.getLongExtra(EXTRA_END_MS, -1L)

        // Check `endMs > 0L` explicite, sinon `-1L < now` est TOUJOURS
        // vrai et bypass silencieusement le filtre expiration. Sans fin
        // connue (= -1), on fait confiance à l'alarme.
        val expired = endMs in 1L..System.currentTimeMillis()
        if (expired) {
            Log.w(TAG, "Programme déjà terminé, enregistrement abandonné: $name")
        } else {
            val serviceIntent = Intent(context, RecordingService::class.java).apply {
                action = "com.jalranor.powtv.dvr.START"
                putExtra("name", name)
                putExtra("url", url)
                // The end time is added only when known, so the service gets no end extra rather
                // than -1.
                if (endMs > 0L) putExtra("end_ms", endMs)
            }
            // A failed start is only logged; it does not stop the cleanup below.
            runCatching {
                ContextCompat.startForegroundService(context, serviceIntent)
            }.onSuccess {
                Log.i(TAG, "Enregistrement programmé démarré: $name")
            }.onFailure {
                Log.e(TAG, "Échec démarrage service programmé: ${it.message}", it)
            }
        }

        // goAsync garde le receiver vivant pendant que la coroutine de
        // nettoyage tourne.
        val pendingResult = goAsync()
        // Cleanup runs after every accepted alarm, whether the recording started, failed or was
        // expired, so the schedule entry is removed in each case.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val deps = EntryPointAccessors.fromApplication(
                    context.applicationContext,
                    Deps::class.java,
                )
                deps.recordingRepository().removeSchedule(id)
            } catch (e: Exception) {
                Log.w(TAG, "Nettoyage programmation impossible: ${e.message}")
            } finally {
                // In finally so the broadcast always completes, even if the lookup or removal
                // throws.
                pendingResult.finish()
            }
        }
    }

    /** Hilt EntryPoint pour accéder au Repository depuis un BroadcastReceiver. */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface Deps {
        fun recordingRepository(): RecordingRepository
    }
}
