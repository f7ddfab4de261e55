/*
 * Builds MainActivity without showing it and takes the splash and search view models from its Hilt
 * factory. A MockWebServer, started once for the class, answers the licence calls with the verdict
 * held in the companion's field. Before each test the verdict is reset to ACTIVE and a new
 * activity is made. The splash test then changes settings, profiles and the verdict one step at a
 * time, asking a new splash after each step. The search test hides and then locks categories
 * between searches. Results are awaited by running the main looper through awaitMain and
 * runMainLooper.
 */
package com.jalranor.powtv_mobile.start

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.jalranor.powtv_mobile.AppStart
import com.jalranor.powtv_mobile.AppTest
import com.jalranor.powtv_mobile.MainActivity
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.network.ServiceUrls
import com.jalranor.powtv_mobile.data.session.LoginType
import com.jalranor.powtv_mobile.ui.viewmodel.SearchViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.SplashDestination
import com.jalranor.powtv_mobile.ui.viewmodel.SplashViewModel
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The start path's view models as the app's Hilt graph builds them (from MainActivity, created but
 * not shown), the stand-in as the Xtream server. Its licence server always refuses, and the splash's
 * other ways need another verdict: here a MockWebServer plays the licence server, with the verdict
 * each step chooses.
 */
@RunWith(RobolectricTestRunner::class)
class StartViewModelsTest : AppTest() {

    /**
     * KEY_REFUSED makes check-license answer 401 with invalid_device_key; ACTIVE answers 200 with
     * an active, paid status.
     */
    enum class Verdict { KEY_REFUSED, ACTIVE }

    companion object {
        private val licence = MockWebServer()
        /**
         * Volatile because the server's dispatcher reads it on its own thread, while the test
         * thread writes it between steps.
         */
        @Volatile private var verdict = Verdict.ACTIVE

        private fun json(body: String) = MockResponse().setHeader("Content-Type", "application/json").setBody(body)

        /**
         * Chooses by encoded path only, so the query and method are ignored, and any other path
         * gets 404. register-device hands out a new device_key on each call, made from
         * System.nanoTime().
         */
        private fun answer(r: RecordedRequest): MockResponse = when (r.requestUrl!!.encodedPath) {
            "/supabase/functions/v1/register-device" ->
                json("""{"message":"ok","device":{"mac_address":"AA:BB","device_key":"KEY-${System.nanoTime()}","status":"active"},"is_new":true}""")
            "/supabase/functions/v1/check-license" -> when (verdict) {
                Verdict.KEY_REFUSED -> MockResponse().setResponseCode(401).setBody("""{"error":"invalid_device_key"}""")
                Verdict.ACTIVE -> json("""{"status":"active","features":{},"is_paid":true}""")
            }
            else -> MockResponse().setResponseCode(404)
        }

        @BeforeClass @JvmStatic
        fun startLicenceServer() {
            licence.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = answer(request)
            }
            licence.start()
            // Points the app's Supabase base URL at this server before any test builds the Hilt
            // graph; it comes after start(), which fixes the port that url() reports.
            System.setProperty(ServiceUrls.SUPABASE_PROPERTY, licence.url("/supabase/").toString())
        }

        @AfterClass @JvmStatic
        fun stopLicenceServer() {
            licence.shutdown()
            // Puts back the system properties of AppStart.standIn(), so classes run later in the
            // same JVM no longer reach the stopped MockWebServer.
            AppStart.standIn().applySystemProperties()
        }
    }

    private lateinit var activity: MainActivity

    @Before
    fun createActivity() {
        // Reset first: an earlier test may have left KEY_REFUSED, and the verdict is read on every
        // check-license request.
        verdict = Verdict.ACTIVE
        // create() only, so the activity is never shown; the tests drive its view models directly.
        activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
    }

    private inline fun <reified T : androidx.lifecycle.ViewModel> viewModel(): T = ViewModelProvider(activity)[T::class.java]

    /** The splash's decision, called as the phone's splash screen calls it, by a new splash. */
    private fun decide(): SplashDestination {
        // A fresh ViewModelStore gives a new SplashViewModel on each call, so an earlier
        // decision's destination is never read back; the activity's factory and extras still let
        // Hilt inject it.
        val splash = ViewModelProvider(ViewModelStore(), activity.defaultViewModelProviderFactory, activity.defaultViewModelCreationExtras)[SplashViewModel::class.java]
        splash.decideDestination(waitForInitialContent = true)
        awaitMain("the splash decision") { splash.destination.value != null }
        return splash.destination.value!!
    }

    // The splash sends the device to the first thing it lacks: a language, then a playlist (a refused licence: LaunchTest).
    @Test
    fun theSplashGoesToWhatTheDeviceLacks() {
        assertEquals(SplashDestination.LanguageSelect, decide())
        runBlocking { activity.settingsRepository.setLanguageChosen(true) }
        assertEquals(SplashDestination.Login, decide())
        AppStart.choosePlaylist(activity)
        assertEquals(SplashDestination.Main, decide())
        // A new playlist not imported yet: the splash imports it, then goes to Main.
        runBlocking {
            AppStart.graph(activity).sessionRepository().addProfile(
                Profile(id = "demo2", name = "Second", color = 0, loginType = LoginType.M3U, m3uUrl = AppStart.standIn().m3uUrl()))
        }
        assertEquals(SplashDestination.Main, decide())
        assertTrue(AppStart.items(activity, "demo2").isNotEmpty())
        // Only the licence verdict changes here, while the language and playlists stay set, so the
        // refusal alone sends the splash to AuthError.
        verdict = Verdict.KEY_REFUSED
        assertEquals(SplashDestination.AuthError, decide())
    }

    @Test
    fun searchHidesHiddenAndLockedCategories() {
        AppStart.choosePlaylist(activity)
        val search = viewModel<SearchViewModel>()
        fun results(): List<String> {
            // After the first non-empty result the looper runs 500 ms more, so later emissions
            // land before the list is read; names are sorted so the comparison ignores result
            // order.
            awaitMain("search results") { search.searchResults.value.isNotEmpty() }
            runMainLooper(500)
            return search.searchResults.value.map { it.name }.sorted()
        }
        search.onSearchQueryChanged("Stub")
        assertEquals(listOf("FR: Stub Info HD", "UK: Stub Sports 1 FHD", "UK: Stub Sports 2"), results())

        // Hiding FR | Infos on profile demo1 removes its match, FR: Stub Info HD, from the three
        // results.
        runBlocking { activity.settingsRepository.setCategoryHidden(StreamType.LIVE, "demo1", "FR | Infos", true) }
        runMainLooper(500)
        // The "All" filter searches again at once.
        search.onFilterSelected(null)
        assertEquals(listOf("UK: Stub Sports 1 FHD", "UK: Stub Sports 2"), results())

        // Locking EN | Sports removes the two UK matches that remain, so the results should end
        // empty.
        runBlocking { activity.settingsRepository.setCategoryLocked(StreamType.LIVE, "demo1", "EN | Sports", true) }
        runMainLooper(500)
        search.onFilterSelected(null)
        // No awaitMain here, because it waits for a non-empty list; a fixed 1.5 s of looper time
        // is run instead before the empty list is checked.
        runMainLooper(1_500)
        assertEquals(emptyList<String>(), search.searchResults.value.map { it.name })
    }
}
