package com.jalranor.powtv_mobile.ui.screens.settings

import android.os.Environment
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.InfiniteAnimationPolicy
import androidx.compose.ui.platform.WindowRecomposerFactory
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.data.AppGraph
import com.jalranor.powtv_mobile.data.download.DownloadRepository
import com.jalranor.powtv_mobile.data.epg.EpgRepository
import com.jalranor.powtv_mobile.data.json
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.network.ResolveurDns
import com.jalranor.powtv_mobile.data.playback.PlaybackRepository
import com.jalranor.powtv_mobile.data.recording.RecordingRepository
import com.jalranor.powtv_mobile.data.repository.ActivateurDePlaylist
import com.jalranor.powtv_mobile.data.session.LoginType
import com.jalranor.powtv_mobile.data.subtitle.OpenSubtitlesApiService
import com.jalranor.powtv_mobile.data.subtitle.SubtitleRepository
import com.jalranor.powtv_mobile.data.trakt.TraktApiService
import com.jalranor.powtv_mobile.data.trakt.TraktOutboxRepository
import com.jalranor.powtv_mobile.data.trakt.TraktRepository
import com.jalranor.powtv_mobile.di.NetworkModule
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.viewmodel.ProfileInfoEditViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.SettingsViewModel
import java.io.File
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The settings screens with their real view models, built as the Dagger component builds them,
 * over [AppGraph] (in-memory Room, temporary DataStores, a MockWebServer as Xtream, Trakt and
 * OpenSubtitles).
 */
@OptIn(InternalComposeUiApi::class)
@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {
    private val graph = AppGraph()
    private val base = graph.server.url("/").toString().trimEnd('/')

    /**
     * Infinite animations (the spinners) wait forever instead of asking for frame after frame,
     * which would keep the paused main looper from ever settling while one is on screen.
     */
    private object NoInfiniteAnimations : InfiniteAnimationPolicy {
        override suspend fun <R> onInfiniteOperation(block: suspend () -> R): R = awaitCancellation()
    }

    private val recomposers = object : WindowRecomposerFactory {
        override fun createRecomposer(windowRootView: View) = windowRootView.createLifecycleAwareWindowRecomposer(NoInfiniteAnimations)
    }

    @After
    fun tearDown() = graph.close()

    /** Xtream account u / p: live categories News, Sports and an adult one. */
    private fun xtream(r: RecordedRequest): MockResponse? {
        val url = r.requestUrl!!
        if (url.encodedPath != "/player_api.php") return null
        return when (url.queryParameter("action")) {
            null -> json("""{"user_info":{"status":"Active","exp_date":"4102444800"}}""")
            "get_live_categories" -> json("""[{"category_id":"1","category_name":"News"},{"category_id":"2","category_name":"Sports"},{"category_id":"3","category_name":"XXX Adult"}]""")
            "get_live_streams" -> json(
                """[{"num":1,"name":"News 24","stream_type":"live","stream_id":"11","category_id":"1"},""" +
                    """{"num":2,"name":"Goal","stream_type":"live","stream_id":"12","category_id":"2"},""" +
                    """{"num":3,"name":"Night","stream_type":"live","stream_id":"13","category_id":"3"}]""",
            )
            "get_vod_categories", "get_series_categories", "get_vod_streams", "get_series" -> json("[]")
            else -> null
        }
    }

    private fun trakt(r: RecordedRequest): MockResponse? = when (r.requestUrl!!.encodedPath) {
        "/trakt/oauth/device/code" -> json("""{"device_code":"dc","user_code":"ABCD1234","verification_url":"https://trakt.tv/activate","expires_in":600,"interval":5}""")
        "/trakt/oauth/device/token" -> MockResponse().setResponseCode(400)
        else -> null
    }

    private val profile = Profile(id = "x1", name = "My IPTV", color = 0, loginType = LoginType.XTREAM, xtreamBaseUrl = base, xtreamUsername = "u", xtreamPassword = "p")

    /** The playlist x1 added and imported, as after a login. */
    private fun importPlaylist() = runBlocking {
        graph.playlists.loginXtream("$base/", "u", "p", "x1").getOrThrow()
        graph.session.addProfile(profile)
        graph.playlists.attendreImportDeFond("x1")
    }

    private fun settingsViewModel(): SettingsViewModel {
        val dns = ResolveurDns(graph.settings)
        val retrofit = NetworkModule.provideRetrofit(graph.gson, graph.okHttp)
        val traktApi = retrofit.baseUrl(graph.server.url("/trakt/")).build().create(TraktApiService::class.java)
        val osApi = NetworkModule.provideRetrofit(graph.gson, graph.okHttp).baseUrl(graph.server.url("/opensubtitles/")).build()
            .create(OpenSubtitlesApiService::class.java)
        return SettingsViewModel(
            graph.playlists, graph.session, graph.settings,
            EpgRepository(graph.session, graph.db, graph.db.epgDao(), graph.context, dns),
            PlaybackRepository(graph.playbackStore, graph.sessionStore, graph.session),
            DownloadRepository(graph.context), graph.device,
            SubtitleRepository(osApi, graph.context, graph.okHttp, graph.settings),
            TraktRepository(traktApi, graph.settings, TraktOutboxRepository(graph.context)),
            RecordingRepository(graph.context, graph.settingsStore, graph.gson),
            graph.userProfiles, dns, ActivateurDePlaylist(graph.playlists, graph.tmdb), graph.context,
        )
    }

    /** Opens [screen] over a first route, in a NavHost that also has the splash and login routes. */
    private fun show(screen: @Composable (NavController) -> Unit) {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var navController: NavController? = null
        // The window's recomposer is made when the content is first attached.
        WindowRecomposerPolicy.withFactory(recomposers) {
            activity.setContent {
                val nav = rememberNavController().also { navController = it }
                NavHost(nav, startDestination = "back") {
                    composable("back") { Text("back route") }
                    composable("screen") { screen(nav) }
                    composable(Screen.Splash.route) { Text("splash route") }
                    composable(Screen.Login.route) { Text("login route") }
                }
            }
            ComposeTree.settle(500)
        }
        navController!!.navigate("screen")
        ComposeTree.settle()
    }

    private fun clickableAround(node: SemanticsNode) =
        generateSequence(node) { it.parent }.firstNotNullOfOrNull { it.config.getOrNull(SemanticsActions.OnClick)?.action }

    /** Clicks the first node showing exactly [text] that can be clicked (itself or a parent). */
    private fun tap(text: String) {
        val action = ComposeTree.nodes().filter { ComposeTree.textOf(it).equals(text, ignoreCase = true) }
            .firstNotNullOfOrNull(::clickableAround)
            ?: throw AssertionError("No clickable \"$text\"; the screen shows: ${ComposeTree.texts()}")
        action()
        ComposeTree.settle(500)
    }

    /** Clicks the first icon button described as [description]. */
    private fun tapIcon(description: String) {
        val action = ComposeTree.nodes().filter { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(description) == true }
            .firstNotNullOfOrNull(::clickableAround)
            ?: throw AssertionError("No icon \"$description\"; the screen shows: ${ComposeTree.texts()}")
        action()
        ComposeTree.settle(500)
    }

    /** Flips the switch in the row that shows [text]. */
    private fun toggleBeside(text: String) {
        var row: SemanticsNode? = ComposeTree.find(text)
        fun SemanticsNode.switches(): List<SemanticsNode> =
            (if (config.getOrNull(SemanticsProperties.ToggleableState) != null) listOf(this) else emptyList()) + children.flatMap { it.switches() }
        while (row != null && row.switches().isEmpty()) row = row.parent
        val switch = row?.switches()?.first() ?: throw AssertionError("No switch beside \"$text\"")
        switch.config[SemanticsActions.OnClick].action!!()
        ComposeTree.settle(500)
    }

    // P31: playback, network, account and app settings, and the device's own details.
    @Test
    fun settingsStoreWhatIsPickedAndTraktShowsItsDeviceCode() = runBlocking {
        graph.route = ::trakt
        show { nav -> SettingsScreen(nav, settingsViewModel()) }
        assertTrue(ComposeTree.has("robolectric")) // About: the device model
        tap("Trakt")
        ComposeTree.waitFor("the Trakt code") { ComposeTree.has("ABCD1234") }
        assertTrue(ComposeTree.has("Open trakt.tv"))
        tap("Cancel")
        ComposeTree.waitFor("the Trakt dialog to close") { !ComposeTree.has("ABCD1234") }

        tap("Buffer size"); tap("Large")
        ComposeTree.waitFor("buffer mode 1") { runBlocking { graph.settings.bufferSizeMode().first() } == 1 }
        tap("Start page"); tap("Movies")
        ComposeTree.waitFor("start page movies") { runBlocking { graph.settings.defaultLaunchPage.first() } == "movies" }
        tap("DNS server"); tap("Cloudflare (1.1.1.1)")
        ComposeTree.waitFor("Cloudflare resolver") { runBlocking { graph.settings.dnsServer().first() } == "Cloudflare" }
        tap("Picture-in-picture when leaving the app")
        ComposeTree.waitFor("PiP off") { runBlocking { !graph.settings.pipEnabled().first() } }


        tap("Detect my playlists")
        ComposeTree.waitFor("the login route") { ComposeTree.has("login route") }
    }

    // P14: the recordings list of the settings, and deleting one after a confirmation.
    @Test
    fun recordingsAreListedByChannelAndOneIsDeletedAfterConfirming() {
        val dir = File(graph.context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "Recordings").apply { mkdirs() }
        val older = File(dir, "News24_20260101_2030.ts").apply { writeBytes(ByteArray(2048)) }
        val newer = File(dir, "News24_20260102_2030.ts").apply { writeBytes(ByteArray(1024)) }
        show { nav -> SettingsScreen(nav, settingsViewModel()) }

        tap("My recordings")
        ComposeTree.waitFor("the recordings") { ComposeTree.has("News24") && ComposeTree.has(older.nameWithoutExtension) && ComposeTree.has(newer.nameWithoutExtension) }
        tapIcon("Delete") // the newest comes first
        ComposeTree.waitFor("the confirmation") { ComposeTree.texts().count { it == "Delete" } == 2 }
        tap("Delete")
        ComposeTree.waitFor("one recording left") { !newer.exists() && !ComposeTree.has(newer.nameWithoutExtension) }
        assertTrue(older.exists() && ComposeTree.has(older.nameWithoutExtension))
    }

    // P29: a playlist's details (with the Xtream account's expiry), its sections, refresh and delete.
    @Test
    fun editPlaylistShowsTheAccountTogglesASectionRefreshesAndDeletes() = runBlocking {
        graph.route = ::xtream
        graph.session.addProfile(profile)
        val vm = EditPlaylistViewModel(graph.context, graph.session, graph.playlists, graph.cloud,
            PlaybackRepository(graph.playbackStore, graph.sessionStore, graph.session), graph.xtream)
        show { nav -> EditPlaylistScreen(nav, "x1", vm) }

        ComposeTree.waitFor("the account's expiry") { ComposeTree.has("My IPTV") && ComposeTree.has("2100") }
        toggleBeside("Movies")
        ComposeTree.waitFor("movies hidden") { runBlocking { graph.session.profiles.first().single().showVod == false } }
        tap("Refresh now")
        ComposeTree.waitFor("the refresh") { runBlocking { graph.session.profiles.first().single().lastUpdate > 0L } }
        ComposeTree.waitFor("the channels") { runBlocking { graph.db.playlistDao().getAllItems("x1") }.any { it.name == "News 24" } }

        tapIcon("Delete")
        tap("Delete")
        ComposeTree.waitFor("the splash after deleting") { ComposeTree.has("splash route") }
        assertTrue(graph.session.profiles.first().isEmpty())
    }

    // P29: the profile form hides the adult categories of the playlist and saves a new name.
    @Test
    fun profileInfoHidesAdultCategoriesAndSavesTheName() = runBlocking {
        graph.route = ::xtream
        importPlaylist()
        val vm = ProfileInfoEditViewModel(graph.context, graph.session, graph.cloud, graph.xtream, graph.playlists, graph.settings,
            PlaybackRepository(graph.playbackStore, graph.sessionStore, graph.session),
            EpgRepository(graph.session, graph.db, graph.db.epgDao(), graph.context, ResolveurDns(graph.settings)))
        show { nav -> ProfileEditInfoScreen(nav, "x1", vm) }

        ComposeTree.waitFor("the form") { ComposeTree.has("Hide adult categories") }
        toggleBeside("Hide adult categories")
        ComposeTree.waitFor("adult hidden") { runBlocking { graph.settings.hiddenCategories(StreamType.LIVE, "x1").first() } == setOf("XXX Adult") }
        ComposeTree.type("Profile name", "Home IPTV")
        tap("Save")
        ComposeTree.waitFor("the new name") { runBlocking { graph.session.profiles.first().single().name } == "Home IPTV" }
    }

    // P30: hiding, showing again and saving the order of a playlist's live categories.
    @Test
    fun categoryVisibilityHidesShowsAndSavesTheOrder() = runBlocking {
        graph.route = ::xtream
        importPlaylist()
        val vm = CategoryVisibilityViewModel(SavedStateHandle(mapOf("profileId" to "x1", "type" to "LIVE")), graph.playlists, graph.settings)
        show { nav -> CategoryVisibilityScreen(nav, vm) }

        ComposeTree.waitFor("the categories") { ComposeTree.has("Live TV categories") && ComposeTree.has("Sports") }
        toggleBeside("Sports")
        ComposeTree.waitFor("Sports hidden") { runBlocking { graph.settings.hiddenCategories(StreamType.LIVE, "x1").first() } == setOf("Sports") }
        tap("Show all")
        ComposeTree.waitFor("all shown") { runBlocking { graph.settings.hiddenCategories(StreamType.LIVE, "x1").first() }.isEmpty() }
        tap("Hide all")
        ComposeTree.waitFor("all hidden") { runBlocking { graph.settings.hiddenCategories(StreamType.LIVE, "x1").first() }.size == 3 }
        tapIcon("Save")
        ComposeTree.waitFor("the order") { runBlocking { graph.settings.categoryOrder(StreamType.LIVE, "x1").first() } == listOf("News", "Sports", "XXX Adult") }
        ComposeTree.waitFor("the screen to go back") { ComposeTree.has("back route") && !ComposeTree.has("Drag to reorder") }
        assertEquals(3, graph.db.playlistDao().getAllItems("x1").size)
    }
}
