package com.jalranor.powtv_mobile.tv.ui.screens.guide

import com.jalranor.powtv_mobile.AppTest
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.data.recording.RecordingBootReceiver
import com.jalranor.powtv_mobile.screenViewModel
import com.jalranor.powtv_mobile.tv.TV_QUALIFIERS
import com.jalranor.powtv_mobile.tv.ui.screens.clickProgramme
import com.jalranor.powtv_mobile.tv.ui.screens.tvSection
import com.jalranor.powtv_mobile.ui.viewmodel.LiveTvViewModel
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The guide section of the main screen over the stand-in's M3U list and its guide. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV_QUALIFIERS)
class TvGuideScreenTest : AppTest() {

    @Test
    fun aProgrammeOfTheGridIsScheduledForRecordingThenCancelledAndGetsAReminder() {
        val activity = tvSection("Guide")
        val deps = EntryPointAccessors.fromApplication(activity, RecordingBootReceiver.Deps::class.java)
        fun schedules() = runBlocking { deps.recordingRepository().schedules.first() }
        fun reminders() = runBlocking { deps.reminderRepository().reminders.first() }

        // The grid shows each channel with its programmes on the time line; the next programme of the first
        // channel comes after the one on now (four different titles in a row).
        ComposeTree.waitFor("the guide grid") { ComposeTree.has("UK: Stub Sports 2") && ComposeTree.has("Le Grand Débat") }
        val live = activity.screenViewModel<LiveTvViewModel>()
        val now = System.currentTimeMillis()
        val next = live.epgData.value.values.first { list -> list.any { it.title == "Le Grand Débat" } }.first { it.start > now }

        // An upcoming programme opens its sheet; Record schedules it, and the sheet opened again cancels it.
        clickProgramme(next)
        ComposeTree.click("Record")
        ComposeTree.waitFor("the recording scheduled") { schedules().any { it.programTitle == next.title } }
        clickProgramme(next)
        ComposeTree.waitFor("the sheet offering to cancel") { ComposeTree.has("Cancel recording") }
        ComposeTree.click("Cancel recording")
        ComposeTree.waitFor("the recording cancelled") { schedules().isEmpty() }

        // A reminder for the same programme.
        clickProgramme(next)
        ComposeTree.click("Set reminder")
        ComposeTree.waitFor("the reminder") { reminders().isNotEmpty() }
        assertEquals(next.title, reminders().single().programTitle)
    }
}
