package com.jalranor.powtv_mobile.tv.ui.screens.guide

import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.tv.ui.screens.LiveHarness
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-television")
class TvGuideScreenTest {
    private val h = LiveHarness()

    @After
    fun tearDown() = h.close()

    @Test
    fun aProgrammeOfTheGridIsScheduledForRecordingThenCancelledAndGetsAReminder() {
        h.seed()
        h.show { TvGuideScreen(onPlayChannel = {}) }

        // The grid shows each channel with its programmes on the time line.
        h.waitFor("the guide grid") { ComposeTree.has("Sport Plus") && ComposeTree.has("Weather") }

        // An upcoming programme opens its sheet; Record schedules it (the block gets its mark), and
        // the sheet opened again cancels it.
        ComposeTree.click("Weather")
        ComposeTree.click("Record")
        h.waitFor("the recording scheduled") { schedules().any { it.programTitle == "Weather" } }
        ComposeTree.click("Weather")
        h.waitFor("the sheet offering to cancel") { ComposeTree.has("Cancel recording") }
        ComposeTree.click("Cancel recording")
        h.waitFor("the recording cancelled") { schedules().isEmpty() }

        // A reminder for the same programme.
        ComposeTree.click("Weather")
        ComposeTree.click("Set reminder")
        h.waitFor("the reminder") { reminders().isNotEmpty() }
        assertEquals("Weather", reminders().single().programTitle)
    }

    private fun schedules() = runBlocking { h.recordings.schedules.first() }
    private fun reminders() = runBlocking { h.reminders.reminders.first() }
}
