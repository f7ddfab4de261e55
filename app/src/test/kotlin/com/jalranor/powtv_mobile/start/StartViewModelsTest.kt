package com.jalranor.powtv_mobile.start

import androidx.lifecycle.ViewModelProvider
import com.jalranor.powtv_mobile.MainActivity
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.model.ProfileAvatarCatalog
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.model.UserProfile
import com.jalranor.powtv_mobile.data.network.ServiceUrls
import com.jalranor.powtv_mobile.data.repository.PlaylistSyncWorker
import com.jalranor.powtv_mobile.data.session.LoginType
import com.jalranor.powtv_mobile.ui.viewmodel.SearchViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.SplashDestination
import com.jalranor.powtv_mobile.ui.viewmodel.SplashViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.WhoIsWatchingViewModel
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The start path's view models as the app's Hilt graph builds them (from MainActivity, created but
 * not shown), over a server that plays the licence server with the verdict each test chooses and
 * an Xtream account u / p.
 */
@RunWith(RobolectricTestRunner::class)
class StartViewModelsTest {

    enum class Verdict { REFUSED, KEY_REFUSED, ACTIVE }

    companion object {
        private val server = MockWebServer()
        @Volatile private var verdict = Verdict.ACTIVE

        private fun json(body: String) = MockResponse().setHeader("Content-Type", "application/json").setBody(body)

        private fun answer(r: RecordedRequest): MockResponse {
            val url = r.requestUrl!!
            return when (url.encodedPath) {
                "/supabase/functions/v1/register-device" ->
                    json("""{"message":"ok","device":{"mac_address":"AA:BB","device_key":"KEY-${System.nanoTime()}","status":"active"},"is_new":true}""")
                "/supabase/functions/v1/check-license" -> when (verdict) {
                    Verdict.REFUSED -> json("""{"status":"expired","features":{},"is_paid":false,"require_purchase":true}""")
                    Verdict.KEY_REFUSED -> MockResponse().setResponseCode(401).setBody("""{"error":"invalid_device_key"}""")
                    Verdict.ACTIVE -> json("""{"status":"active","features":{},"is_paid":true}""")
                }
                "/player_api.php" -> xtream(url.queryParameter("action"))
                else -> null
            } ?: MockResponse().setResponseCode(404)
        }

        private fun xtream(action: String?) = when (action) {
            null -> json("""{"user_info":{"status":"Active","exp_date":"4102444800","max_connections":"2"}}""")
            "get_live_categories" -> json("""[{"category_id":"1","category_name":"News"},{"category_id":"2","category_name":"Sport"},{"category_id":"3","category_name":"Kids"}]""")
            "get_vod_categories" -> json("""[{"category_id":"4","category_name":"Action"}]""")
            "get_series_categories" -> json("""[{"category_id":"5","category_name":"Drama"}]""")
            "get_live_streams" -> json("""[
                {"num":1,"name":"Channel News 24","stream_type":"live","stream_id":"11","category_id":"1"},
                {"num":2,"name":"Channel Sport 24","stream_type":"live","stream_id":"12","category_id":"2"},
                {"num":3,"name":"Channel Kids 24","stream_type":"live","stream_id":"13","category_id":"3"}]""")
            "get_vod_streams" -> json("""[{"name":"The Film","stream_type":"movie","stream_id":21,"category_id":"4","container_extension":"mkv"}]""")
            "get_series" -> json("""[{"name":"The Show","series_id":31,"category_id":"5"}]""")
            else -> null
        }

        @BeforeClass @JvmStatic
        fun startServer() {
            server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = answer(request)
            }
            server.start()
            System.setProperty(ServiceUrls.SUPABASE_PROPERTY, server.url("/supabase/").toString())
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            server.shutdown()
            System.clearProperty(ServiceUrls.SUPABASE_PROPERTY)
        }
    }

    private lateinit var activity: MainActivity

    @Before
    fun createActivity() {
        verdict = Verdict.ACTIVE
        activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
    }

    private inline fun <reified T : androidx.lifecycle.ViewModel> viewModel(): T = ViewModelProvider(activity)[T::class.java]

    /** A chosen playlist with live channels, movies and series, imported from the Xtream account. */
    private fun chosenPlaylist() = runBlocking {
        val graph = EntryPointAccessors.fromApplication(activity.applicationContext, PlaylistSyncWorker.PlaylistSyncEntryPoint::class.java)
        val base = server.url("/").toString().trimEnd('/')
        graph.playlistRepository().loginXtream("$base/", "u", "p", "x1").getOrThrow()
        graph.sessionRepository().addProfile(
            Profile(id = "x1", name = "X", color = 0, loginType = LoginType.XTREAM, xtreamBaseUrl = base, xtreamUsername = "u", xtreamPassword = "p")
        )
        graph.playlistRepository().attendreImportDeFond("x1")
    }

    /** The splash's decision, called as the phone's splash screen calls it. */
    private fun decide(): SplashDestination {
        val splash = viewModel<SplashViewModel>()
        splash.decideDestination(waitForInitialContent = true)
        awaitMain("the splash decision") { splash.destination.value != null }
        return splash.destination.value!!
    }

    @Test
    fun aRefusedLicenceGoesToExpired() {
        verdict = Verdict.REFUSED
        runBlocking { activity.settingsRepository.setLanguageChosen(true) }
        chosenPlaylist()
        assertEquals(SplashDestination.Expired, decide())
    }

    @Test
    fun aRefusedDeviceKeyGoesToAuthError() {
        verdict = Verdict.KEY_REFUSED
        assertEquals(SplashDestination.AuthError, decide())
    }

    @Test
    fun noChosenLanguageGoesToLanguageSelect() {
        assertEquals(SplashDestination.LanguageSelect, decide())
    }

    @Test
    fun noPlaylistGoesToLogin() {
        runBlocking { activity.settingsRepository.setLanguageChosen(true) }
        assertEquals(SplashDestination.Login, decide())
    }

    @Test
    fun aCompleteChosenPlaylistGoesToMain() {
        runBlocking { activity.settingsRepository.setLanguageChosen(true) }
        chosenPlaylist()
        assertEquals(SplashDestination.Main, decide())
    }

    @Test
    fun aWrongProfilePinIsRefusedAndTheRightOneAccepted() {
        val whoIsWatching = viewModel<WhoIsWatchingViewModel>()
        var created: UserProfile? = null
        whoIsWatching.addProfile("Kid", ProfileAvatarCatalog.keys.first(), "1234") { created = it }
        awaitMain("the new profile") { created != null }

        assertFalse(whoIsWatching.verifyPin(created!!, "0000"))
        assertTrue(whoIsWatching.verifyPin(created!!, "1234"))
    }

    @Test
    fun searchHidesHiddenAndLockedCategories() {
        chosenPlaylist()
        val search = viewModel<SearchViewModel>()
        fun results(): List<String> {
            awaitMain("search results") { search.searchResults.value.isNotEmpty() }
            runMainLooper(500)
            return search.searchResults.value.map { it.name }.sorted()
        }
        search.onSearchQueryChanged("Channel")
        assertEquals(listOf("Channel Kids 24", "Channel News 24", "Channel Sport 24"), results())

        runBlocking {
            activity.settingsRepository.setCategoryHidden(StreamType.LIVE, "x1", "News", true)
            activity.settingsRepository.setCategoryLocked(StreamType.LIVE, "x1", "Kids", true)
        }
        runMainLooper(500)
        // The "All" filter searches again at once.
        search.onFilterSelected(null)
        assertEquals(listOf("Channel Sport 24"), results())
    }
}
