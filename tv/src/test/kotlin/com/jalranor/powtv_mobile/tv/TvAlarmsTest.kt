/*
 * Drives the TV guide to book a recording and a reminder, then fires the alarms held by
 * Robolectric's shadow AlarmManager by sending their PendingIntents by hand, and checks what each
 * one does. A recording alarm must start a service with the DVR start action, carrying the
 * channel's stream URL. A reminder alarm must post a notification that names the programme. The
 * schedules and reminders are read through the Hilt entry point RecordingBootReceiver.Deps, so the
 * test sees the same repositories the app writes to. Each alarm is taken from the end of the
 * scheduled list right after the step that set it, so the steps must run in this order.
 */
package com.jalranor.powtv_mobile.tv

import android.app.AlarmManager
import android.app.NotificationManager
import com.jalranor.powtv_mobile.AppStart
import com.jalranor.powtv_mobile.AppTest
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.data.recording.RecordingBootReceiver
import com.jalranor.powtv_mobile.data.reminder.ProgramReminder
import com.jalranor.powtv_mobile.screenViewModel
import com.jalranor.powtv_mobile.tv.ui.screens.clickProgramme
import com.jalranor.powtv_mobile.tv.ui.screens.tvSection
import com.jalranor.powtv_mobile.ui.viewmodel.LiveTvViewModel
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The alarms that the guide's recordings and reminders set, as they go off. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV_QUALIFIERS)
class TvAlarmsTest : AppTest() {

    @Test
    fun aRecordingAlarmStartsTheRecordingServiceAndAReminderAlarmPostsItsNotification() {
        val activity = tvSection("Guide")
        ComposeTree.waitFor("the guide grid") { ComposeTree.has("Le Grand Débat") }
        val now = System.currentTimeMillis()
        // Finds the channel whose guide list holds the named programme and keeps only its
        // programmes that start after now; upcoming[0] and upcoming[1] are then the first two of
        // these, so that channel needs at least two upcoming programmes.
        val upcoming = activity.screenViewModel<LiveTvViewModel>().epgData.value.values
            .first { list -> list.any { it.title == "Le Grand Débat" } }.filter { it.start > now }
        val deps = EntryPointAccessors.fromApplication(activity, RecordingBootReceiver.Deps::class.java)
        val alarms = shadowOf(activity.getSystemService(AlarmManager::class.java))

        // A recording of the next programme: its alarm, gone off, starts the recording service.
        clickProgramme(upcoming[0])
        ComposeTree.click("Record")
        // Waits for both the stored schedule and a registered alarm, so that the alarm list has an
        // entry to fire.
        ComposeTree.waitFor("the recording's alarm") { runBlocking { deps.recordingRepository().schedules.first() }.isNotEmpty() && alarms.scheduledAlarms.isNotEmpty() }
        // Sending the alarm's PendingIntent makes it go off at once; no clock is advanced.
        alarms.scheduledAlarms.last().operation!!.send()
        ComposeTree.settle(500)
        // Drains Robolectric's queue of started services until it returns null and keeps the last
        // one with the DVR start action; if none matches, started is null and the assertion below
        // fails.
        val started = generateSequence { shadowOf(activity.application).nextStartedService }.lastOrNull { it.action == "com.jalranor.powtv.dvr.START" }
        assertEquals(AppStart.item(activity, "FR: Stub Info HD").streamUrl, started?.getStringExtra("url"))
        // Once fired, the recording's schedule must be removed from the repository.
        ComposeTree.waitFor("the schedule spent") { runBlocking { deps.recordingRepository().schedules.first() }.isEmpty() }

        // A reminder of the one after: its alarm posts a notification naming the programme.
        clickProgramme(upcoming[1])
        ComposeTree.click("Set reminder")
        ComposeTree.waitFor("the reminder's alarm") { runBlocking { deps.reminderRepository().reminders.first() }.isNotEmpty() }
        alarms.scheduledAlarms.last().operation!!.send()
        ComposeTree.settle(500)
        val posted = shadowOf(activity.getSystemService(NotificationManager::class.java)).allNotifications
        // The list of notifications is the failure message. Title and text are joined so the
        // programme name may appear in either one.
        assertTrue(posted.toString(), posted.any { n -> "${n.extras.getCharSequence("android.title")} ${n.extras.getCharSequence("android.text")}".contains(upcoming[1].title) })

        // Reminders on two channels at one time: each alarm posts a notification of its own.
        val at = now + 2 * 86_400_000L
        // Both reminders start at the same time, two days ahead (2 × 86,400,000 ms), on different
        // channels, and are toggled straight into the repository.
        for ((channel, title) in listOf("FR: Canal Météo" to "Bulletin national", "UK: Stub Sports 1 FHD" to "Morning Kick-off")) {
            runBlocking { deps.reminderRepository().toggle(ProgramReminder(channelName = channel, streamUrl = AppStart.item(activity, channel).streamUrl, programTitle = title, startMs = at)) }
        }
        // Fires the last two alarms, which the check below expects to be these two reminders. Both
        // titles must be posted, so one alarm must not replace the other.
        alarms.scheduledAlarms.takeLast(2).forEach { it.operation!!.send() }
        ComposeTree.settle(500)
        val titles = shadowOf(activity.getSystemService(NotificationManager::class.java)).allNotifications.map { "${it.extras.getCharSequence("android.title")}" }
        assertTrue(titles.toString(), titles.containsAll(listOf("Bulletin national", "Morning Kick-off")))
    }
}
