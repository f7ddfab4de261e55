/*
 * Tests RecordingRepository.findOverlapping with one recording saved to a preference store. The
 * recording starts an hour from now and lasts 30 minutes. Queries that share time with it find it;
 * queries that only touch its edges find nothing.
 */
package com.jalranor.powtv_mobile.data.recording

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecordingScheduleTest {

    @Test
    fun findOverlappingReportsOnlySchedulesThatShareTime() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val store = PreferenceDataStoreFactory.create { File(context.filesDir, "settings.preferences_pb") }
        val repository = RecordingRepository(context, store, Gson())
        val start = System.currentTimeMillis() + 3_600_000L
        val news = ScheduledRecording(channelName = "News", streamUrl = "http://host/live/1.ts", startMs = start, endMs = start + 1_800_000L)
        repository.schedule(news)

        // The query from +10 to +40 minutes covers the recording's last 20 minutes.
        assertEquals(news.id, repository.findOverlapping(start + 600_000L, start + 2_400_000L)?.id)
        // The query from −10 to +1 minute overlaps the recording's first minute.
        assertEquals(news.id, repository.findOverlapping(start - 600_000L, start + 60_000L)?.id)
        // Back-to-back slots don't overlap.
        assertNull(repository.findOverlapping(start + 1_800_000L, start + 3_600_000L))
        assertNull(repository.findOverlapping(start - 600_000L, start))
    }
}
