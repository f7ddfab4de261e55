package com.jalranor.powtv_mobile.data.recording

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.jalranor.powtv_mobile.data.reminder.ReminderRepository
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Au démarrage de l'appareil (ou après une mise à jour de l'app), les alarmes sont perdues :
 * ré-arme celles des enregistrements programmés et des rappels.
 */
class RecordingBootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED && intent.action != Intent.ACTION_MY_PACKAGE_REPLACED) return
        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val deps = EntryPointAccessors.fromApplication(context.applicationContext, Deps::class.java)
                deps.recordingRepository().rearmAllAlarms()
                deps.reminderRepository().rearmAll()
            } catch (e: Exception) {
                Log.w("RecordingBootReceiver", "Ré-armement des alarmes impossible: ${e.message}")
            } finally {
                pendingResult.finish()
            }
        }
    }

    /** Hilt EntryPoint pour accéder aux Repositories depuis un BroadcastReceiver. */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface Deps {
        fun recordingRepository(): RecordingRepository
        fun reminderRepository(): ReminderRepository
    }
}
