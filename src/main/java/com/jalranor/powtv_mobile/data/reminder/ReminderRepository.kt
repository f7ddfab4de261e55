/*
 * Keeps program reminders as one JSON list in a preferences DataStore and keeps AlarmManager
 * alarms in step with it. Each change parses the stored string, edits the list and writes it back,
 * arming or cancelling the matching alarm inside the same edit block. Alarms are identified by the
 * reminder id, whose hash is the PendingIntent request code, so cancelling finds an alarm only
 * through the id it was armed with. rearmAll prunes past programs and re-arms the rest.
 */
package com.jalranor.powtv_mobile.data.reminder

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/** Persists the user's program reminders and arms/cancels the alarms. */
@Singleton
class ReminderRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    @Named("playback") private val dataStore: DataStore<Preferences>
) {
    private val gson: Gson = Gson()
    private val remindersKey = stringPreferencesKey("program_reminders")

    /** Notify a few minutes before the show starts. */
    private val leadMinutes = 5

    /**
     * Re-emits on every DataStore change, not only when this key changes, and orders reminders by
     * start time, earliest first.
     */
    val reminders: Flow<List<ProgramReminder>> = dataStore.data.map { prefs ->
        parse(prefs[remindersKey]).sortedBy { it.startMs }
    }

    private fun parse(json: String?): List<ProgramReminder> {
        if (json.isNullOrBlank()) return emptyList()
        return runCatching {
            val type = object : TypeToken<List<ProgramReminder>>() {}.type
            // orEmpty covers a stored literal null, which Gson returns as null; malformed JSON
            // falls back to an empty list through getOrDefault.
            gson.fromJson<List<ProgramReminder>>(json, type).orEmpty()
        }.getOrDefault(emptyList())
    }

    /** The set of reminder keys currently stored (snapshot, one read). */
    suspend fun reminderKeys(): Set<String> = parse(dataStore.data.first()[remindersKey]).map { it.key }.toSet()

    /** Toggle a program: returns true if now reminded, false if removed. */
    suspend fun toggle(reminder: ProgramReminder): Boolean {
        // Captured outside the edit lambda because edit returns the preferences, not the lambda's
        // value.
        var added = false
        dataStore.edit { prefs ->
            val current = parse(prefs[remindersKey])
            // Matches on key, whereas remove matches on id.
            val existing = current.firstOrNull { it.key == reminder.key }
            val updated = if (existing != null) {
                cancelAlarm(existing)
                current - existing
            } else {
                armAlarm(reminder)
                current + reminder
            }
            added = existing == null
            prefs[remindersKey] = gson.toJson(updated)
        }
        return added
    }

    suspend fun remove(id: String) {
        dataStore.edit { prefs ->
            val current = parse(prefs[remindersKey])
            current.firstOrNull { it.id == id }?.let { cancelAlarm(it) }
            // An unknown id leaves the list unchanged but still rewrites it.
            prefs[remindersKey] = gson.toJson(current.filterNot { r -> r.id == id })
        }
    }

    /** Drops reminders whose start time has passed, stores the rest and arms their alarms. */
    suspend fun rearmAll() {
        val now = System.currentTimeMillis()
        val current = parse(dataStore.data.first()[remindersKey])
        // A program starting in 3 minutes stays stored, but armAlarm skips it because its trigger
        // time is already 2 minutes in the past.
        val live = current.filter { it.startMs > now }
        dataStore.edit { it[remindersKey] = gson.toJson(live) }
        live.forEach { armAlarm(it) }
    }

    private fun pendingIntent(r: ProgramReminder): PendingIntent {
        val intent = Intent(context, ReminderAlarmReceiver::class.java).apply {
            action = "com.jalranor.powtv_mobile.REMINDER_FIRE"
            putExtra("reminder_id", r.id)
            putExtra("channel_name", r.channelName)
            putExtra("program_title", r.programTitle)
            putExtra("start_ms", r.startMs)
        }
        // PendingIntents match on action, component and request code, not extras, so re-arming the
        // same id replaces its alarm and FLAG_UPDATE_CURRENT refreshes the extras.
        return PendingIntent.getBroadcast(
            context, r.id.hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /** True when we may schedule exact alarms (Android 12+ needs the special access). */
    private fun canUseExactAlarms(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Any exception from the check counts as no access.
        return runCatching { am.canScheduleExactAlarms() }.getOrDefault(false)
    }

    private fun armAlarm(r: ProgramReminder) {
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Fire leadMinutes before the program starts; skip if that moment has passed.
        val triggerAt = r.startMs - leadMinutes * 60_000L
        // With startMs at 20:00, triggerAt is 19:55, 300,000 ms earlier; calling this at 19:55 or
        // later schedules nothing.
        if (triggerAt <= System.currentTimeMillis()) return
        // Scheduling errors are swallowed, so the reminder can stay stored without an alarm.
        runCatching {
            if (canUseExactAlarms()) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent(r))
            } else {
                // Exact-alarm grant denied: best-effort inexact fallback.
                am.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent(r))
            }
        }
    }

    private fun cancelAlarm(r: ProgramReminder) {
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Rebuilds an equal PendingIntent from the reminder's id to find the alarm; failures are
        // ignored.
        runCatching { am.cancel(pendingIntent(r)) }
    }
}
