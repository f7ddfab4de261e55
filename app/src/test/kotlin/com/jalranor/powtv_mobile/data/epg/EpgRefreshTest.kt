/*
 * Tests EpgRepository's guide refresh against a MockWebServer, with Room running in memory and
 * DataStore files under the test's filesDir. setUp builds a fresh database and starts the server
 * before each test. tearDown shuts the server and closes the database. An XMLTV document is
 * generated around a fixed now, with two channels and three programmes. The tests check
 * per-channel lookups, display-name aliases, replacement of a previous guide, and the emptying of
 * the staging profile's rows.
 */
package com.jalranor.powtv_mobile.data.epg

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.jalranor.powtv_mobile.data.local.AppDatabase
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.network.ResolveurDns
import com.jalranor.powtv_mobile.data.session.LoginType
import com.jalranor.powtv_mobile.data.session.SessionRepository
import com.jalranor.powtv_mobile.data.settings.SettingsRepository
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.zip.GZIPOutputStream
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EpgRefreshTest {
    /**
     * One server per test instance, started in setUp and shut in tearDown.
     */
    private val server = MockWebServer()
    private lateinit var db: AppDatabase
    private lateinit var repository: EpgRepository
    /**
     * now is fixed once, so the guide's times and the query windows share the same reference
     * point.
     */
    private val now = System.currentTimeMillis()

    @Before
    fun setUp() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // Each test gets an empty in-memory database.
        db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
        // The two preference stores live in separate files in one directory.
        val dir = File(context.filesDir, "stores").apply { mkdirs() }
        val session = PreferenceDataStoreFactory.create { File(dir, "session.preferences_pb") }
        val settings = PreferenceDataStoreFactory.create { File(dir, "settings.preferences_pb") }
        repository = EpgRepository(
            SessionRepository(session), db, db.epgDao(), context,
            ResolveurDns(SettingsRepository(settings, session)),
        )
        server.start()
    }

    @After
    fun tearDown() {
        server.shutdown()
        db.close()
    }

    /**
     * The title parameter changes only the first news programme, so a replaced guide can be told
     * apart from the old one.
     */
    private fun xmltv(title: String): String {
        // Times are written in UTC as yyyyMMddHHmmss followed by the zone offset, for example
        // "+0000".
        val f = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        // offsetMin is in minutes; multiplying by 60_000L gives a Long millisecond offset, so
        // at(-30) is half an hour before now.
        fun at(offsetMin: Int) = f.format(Date(now + offsetMin * 60_000L))
        return """<?xml version="1.0" encoding="UTF-8"?>
            <tv>
              <channel id="news.fr"><display-name>News 24</display-name></channel>
              <channel id="sport.fr"><display-name>Sport Plus</display-name></channel>
              <programme channel="news.fr" start="${at(-30)}" stop="${at(30)}"><title>$title</title></programme>
              <programme channel="news.fr" start="${at(30)}" stop="${at(90)}"><title>Weather</title></programme>
              <programme channel="sport.fr" start="${at(-60)}" stop="${at(60)}"><title>Match</title></programme>
            </tv>"""
    }

    /**
     * The guide URL points at the mock server, so refreshEpg downloads whatever was enqueued last.
     */
    private fun profile(path: String) =
        Profile(id = "p1", name = "Test", color = 0, loginType = LoginType.M3U, epgUrl = server.url(path).toString())

    @Test
    fun refreshLandsProgrammesPerChannelFromPlainAndGzippedGuides() = runBlocking {
        server.enqueue(MockResponse().setBody(xmltv("Morning News")))
        assertTrue(repository.refreshEpg(profile("/guide.xml"), force = true))

        // The window runs from now−1 h to now+2 h. It covers news at −30..+30 and +30..+90 minutes
        // and sport at −60..+60 minutes.
        var programs = repository.getProgramsForChannels("p1", listOf("news.fr", "sport.fr"), now - 3_600_000, now + 7_200_000)
        assertEquals(listOf("Morning News", "Weather"), programs["news.fr"]!!.map { it.title })
        assertEquals(listOf("Match"), programs["sport.fr"]!!.map { it.title })
        // The alias map is keyed by the normalised display name and gives back the channel id.
        assertEquals("news.fr", repository.getAliases("p1")[repository.normalizeName("News 24")])

        // A second, gzipped guide replaces the first one; the staging rows are gone afterwards.
        val gz = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(xmltv("Evening News").toByteArray()) } }
        // Writing the bytes through a Buffer sends the gzip stream unchanged; the path ends in
        // .gz.
        server.enqueue(MockResponse().setBody(Buffer().write(gz.toByteArray())))
        assertTrue(repository.refreshEpg(profile("/guide.xml.gz"), force = true))

        programs = repository.getProgramsForChannels("p1", listOf("news.fr"), now - 3_600_000, now + 7_200_000)
        assertEquals(listOf("Evening News", "Weather"), programs["news.fr"]!!.map { it.title })
        // Three rows means the new guide replaced the old one: two news programmes plus one sport
        // programme, not six rows.
        assertEquals(3, db.epgDao().countByProfile("p1"))
        // The staging id derived from "p1" holds neither programmes nor aliases once the refresh
        // is done.
        assertEquals(0, db.epgDao().countByProfile(EpgDao.staging("p1")))
        assertTrue(db.epgDao().getAliases(EpgDao.staging("p1")).isEmpty())
    }

    @Test
    fun failedDownloadKeepsTheGuideInPlace() = runBlocking {
        server.enqueue(MockResponse().setBody(xmltv("Morning News")))
        assertTrue(repository.refreshEpg(profile("/guide.xml"), force = true))
        // The second download fails with HTTP 500, and refreshEpg reports false.
        server.enqueue(MockResponse().setResponseCode(500))

        assertFalse(repository.refreshEpg(profile("/guide.xml"), force = true))
        // The three rows from the first refresh are still there after the failed one.
        assertEquals(3, db.epgDao().countByProfile("p1"))
    }
}
