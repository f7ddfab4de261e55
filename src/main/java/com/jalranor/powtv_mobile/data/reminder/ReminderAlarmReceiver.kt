/*
 * Handles the reminder alarm broadcast by reading the reminder's extras and posting a notification
 * right away. It then removes the entry by id in the background. The notification always comes
 * before removal, so a failed removal never suppresses it. Removal runs on an IO coroutine under
 * goAsync, which keeps the broadcast alive until finish. The repository is looked up from the
 * singleton Hilt graph inside that coroutine.
 */
package com.jalranor.powtv_mobile.data.reminder

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.jalranor.powtv_mobile.core.R
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Fires when a ["Remind me"][ReminderRepository] entry's programme reaches its start time, posts a
 * system notification, then drops the now-spent entry.
 *
 * Takes its dependency (the [ReminderRepository]) through a Hilt [EntryPoint] rather than
 * field injection.
 */
class ReminderAlarmReceiver : BroadcastReceiver()
{
    /**
     * Resolved at receive time from the application's singleton component, and only the repository
     * is exposed.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface Deps
    {
        fun reminderRepository(): ReminderRepository
    }

    override fun onReceive(context: Context, intent: Intent)
    {
        // Any other action, including a null one, does nothing: no notification and no removal.
        if(intent.action != ACTION_FIRE)
            return

        // Missing extras become empty strings and a start of 0, so a malformed intent still
        // notifies; a start of 0 formats as the epoch in the local zone, e.g. 00:00 under UTC.
        val id       = intent.getStringExtra(EXTRA_ID) ?: ""
        val channel  = intent.getStringExtra(EXTRA_CHANNEL) ?: ""
        val title    = intent.getStringExtra(EXTRA_TITLE) ?: ""
        val startMs  = intent.getLongExtra(EXTRA_START_MS, 0L)

        notify(context, channel, title, startMs)

        // A blank id skips goAsync and removal, so onReceive returns synchronously.
        if(id.isNotBlank())
        {
            // finish in the finally block releases the broadcast on success and on failure alike.
            val pending = goAsync()
            CoroutineScope(Dispatchers.IO).launch {
                try
                {
                    val deps = EntryPointAccessors.fromApplication(context.applicationContext, Deps::class.java)
                    deps.reminderRepository().remove(id)
                }
                catch(_: Exception)
                {
                    // failures to remove the spent entry are ignored
                }
                finally
                {
                    pending.finish()
                }
            }
        }
    }

    private fun notify(context: Context, channel: String, title: String, startMs: Long)
    {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Called on every fire; an existing channel with this id is kept, so this only makes sure
        // the channel exists before posting.
        nm.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, context.getString(R.string.reminder_channel_name), NotificationManager.IMPORTANCE_DEFAULT)
        )
        // Formats as HH:mm in the device zone, e.g. startMs 3_600_000 gives 01:00 under UTC; any
        // failure leaves an empty label.
        val startLabel = runCatching {
            DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(startMs))
        }.getOrElse { "" }

        // A blank title falls back to the channel name, and auto-cancel dismisses the notification
        // when tapped.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title.ifBlank { channel })
            .setContentText(context.getString(R.string.reminder_starts_at, channel, startLabel))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .build()

        runCatching {
            // The notification id is derived from the channel and start time, so only reminders for
            // the same channel and start time replace each other. Posting failures are swallowed.
            NotificationManagerCompat.from(context).notify((channel to startMs).hashCode(), notification)
        }
    }

    companion object
    {
        // Senders must use this action and these extra keys, because onReceive reads exactly these
        // names.
        const val ACTION_FIRE = "com.jalranor.powtv_mobile.REMINDER_FIRE"
        const val EXTRA_ID       = "reminder_id"
        const val EXTRA_CHANNEL  = "channel_name"
        const val EXTRA_TITLE    = "program_title"
        const val EXTRA_START_MS = "start_ms"
        // The same id is used both to create the channel and to build the notification.
        private const val CHANNEL_ID = "powtv_reminders"
    }
}
