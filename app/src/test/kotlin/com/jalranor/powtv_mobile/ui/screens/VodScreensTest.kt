package com.jalranor.powtv_mobile.ui.screens

import android.app.Application
import android.app.DownloadManager
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutInfo
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.data.AppGraph
import com.jalranor.powtv_mobile.data.download.DownloadMetadata
import com.jalranor.powtv_mobile.data.download.DownloadRepository
import com.jalranor.powtv_mobile.data.json
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.playback.PlaybackRepository
import com.jalranor.powtv_mobile.data.recording.RecordingRepository
import com.jalranor.powtv_mobile.data.session.LoginType
import com.jalranor.powtv_mobile.data.subtitle.OpenSubtitlesApiService
import com.jalranor.powtv_mobile.data.subtitle.SubtitleRepository
import com.jalranor.powtv_mobile.data.parser.M3UParser
import com.jalranor.powtv_mobile.data.trakt.TraktApiService
import com.jalranor.powtv_mobile.data.trakt.TraktOutboxRepository
import com.jalranor.powtv_mobile.data.trakt.TraktRepository
import com.jalranor.powtv_mobile.di.NetworkModule
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.screens.downloads.DownloadsScreen
import com.jalranor.powtv_mobile.ui.screens.downloads.DownloadsViewModel
import com.jalranor.powtv_mobile.ui.screens.movies.MoviesScreen
import com.jalranor.powtv_mobile.ui.screens.movies.MoviesViewModel
import com.jalranor.powtv_mobile.ui.screens.series.SeriesScreen
import com.jalranor.powtv_mobile.ui.screens.series.SeriesViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowStatFs

/**
 * The phone's movies, series and downloads screens with their real view models, built as the
 * Dagger component builds them over [AppGraph], in a NavHost whose Details and category-grid
 * routes only show where they were reached with.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w411dp-h2400dp")
class VodScreensTest {
    private val graph = AppGraph()
    private val retrofit = NetworkModule.provideRetrofit(graph.gson, graph.okHttp).baseUrl(graph.server.url("/")).build()
    private val playback = PlaybackRepository(graph.playbackStore, graph.sessionStore, graph.session)
    private val trakt = TraktRepository(retrofit.create(TraktApiService::class.java), graph.settings, TraktOutboxRepository(graph.context))
    private val player by lazy {
        GlobalPlayerViewModel(
            playback, graph.playlists, graph.session, graph.settings,
            SubtitleRepository(retrofit.create(OpenSubtitlesApiService::class.java), graph.context, graph.okHttp, graph.settings),
            trakt, graph.tmdb, M3UParser(), RecordingRepository(graph.context, graph.settingsStore, graph.gson),
            graph.okHttp, graph.media, graph.context,
        )
    }

    private var activity: ActivityController<ComponentActivity>? = null

    /**
     * Ends the screen and lets its last frames come unpaused: a vsync still pending when Robolectric resets the
     * Choreographer's shadow (see the movies test) is lost, and the next test's Choreographer would wait for it
     * forever.
     */
    @After
    fun tearDown() {
        activity?.pause()?.stop()?.destroy()
        ShadowChoreographer.setPaused(false)
        ComposeTree.settle(100)
        graph.close()
    }

    /** An Xtream account u / p with two movies in Action and one series in Drama. */
    private fun xtream(r: RecordedRequest) = when (r.requestUrl!!.queryParameter("action")) {
        null -> json("""{"user_info":{"status":"Active","exp_date":"4102444800","max_connections":"2"}}""")
        "get_live_categories", "get_live_streams" -> json("[]")
        "get_vod_categories" -> json("""[{"category_id":"2","category_name":"Action"}]""")
        "get_series_categories" -> json("""[{"category_id":"3","category_name":"Drama"}]""")
        "get_vod_streams" -> json(
            """[{"name":"The Film","stream_type":"movie","stream_id":21,"category_id":"2","container_extension":"mkv"},
                {"name":"Second Film","stream_type":"movie","stream_id":22,"category_id":"2","container_extension":"mp4"}]"""
        )
        "get_series" -> json("""[{"name":"The Show","series_id":31,"category_id":"3"}]""")
        else -> null
    }

    /** Imports the account as the active playlist x1 and returns its items by name. */
    private fun importCatalogue() = runBlocking {
        graph.route = ::xtream
        val base = graph.server.url("/").toString().trimEnd('/')
        graph.playlists.loginXtream("$base/", "u", "p", "x1").getOrThrow()
        graph.session.addProfile(
            Profile(id = "x1", name = "X", color = 0, loginType = LoginType.XTREAM, xtreamBaseUrl = base, xtreamUsername = "u", xtreamPassword = "p")
        )
        graph.playlists.attendreImportDeFond("x1")
        graph.db.playlistDao().getAllItems("x1").associateBy { it.name }
    }

    /** Shows [screen] as the start of a NavHost and returns its controller. */
    private fun show(screen: @Composable (NavHostController) -> Unit): NavHostController {
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).setup().also { activity = it }
        lateinit var nav: NavHostController
        controller.get().setContent {
            nav = rememberNavController()
            NavHost(nav, startDestination = "screen") {
                composable("screen") { screen(nav) }
                composable(Screen.Details.route) {
                    Text("details ${it.arguments?.getString("id")} ${it.arguments?.getString("type")}")
                }
                composable(Screen.CategoryGrid.route) { Text("category grid ${it.arguments?.getString("type")}") }
            }
        }
        ComposeTree.settle(500)
        return nav
    }

    private fun string(id: Int) = graph.context.getString(id)

    /** Clicks the clickable node around the icon described as [description]. */
    private fun clickIcon(description: String) {
        var node: SemanticsNode? = ComposeTree.nodes().firstOrNull {
            it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(description) == true
        } ?: throw AssertionError("No icon \"$description\"; the screen shows: ${ComposeTree.texts()}")
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        ComposeTree.settle(500)
    }

    /**
     * Where [text] is laid out, or null: the movies and series grids clear the semantics of all they show, so
     * the place is read from the layout nodes themselves.
     */
    private fun laidOut(text: String): Offset? {
        // A layout node's own semantics and its children, read through its public JVM methods (Kotlin keeps them internal).
        fun <T> LayoutInfo.call(name: String) = javaClass.getMethod(name).invoke(this) as T
        fun find(node: LayoutInfo): Offset? =
            if (node.isPlaced && node.call<SemanticsConfiguration?>("getSemanticsConfiguration")?.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true)
                node.coordinates.boundsInRoot().takeIf { it.width > 0 }?.center
            else node.call<List<LayoutInfo>>("getChildrenInfo").firstNotNullOfOrNull(::find)
        return find(ComposeTree.nodes().first().layoutInfo)
    }

    /** Taps the screen where [text] is laid out, as a finger would. */
    private fun tap(text: String) {
        val at = laidOut(text) ?: throw AssertionError("\"$text\" is not laid out")
        fun root(v: View): View? = if (v is ViewRootForTest) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }
        val view = root(activity!!.get().window.decorView)!!
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at.x, at.y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, at.x, at.y, 0))
        ComposeTree.settle(500)
    }

    @Test
    fun moviesTabShowsFavouritesAndCategoryRowsAndOpensDetailsAndTheCategoryGrid() {
        val items = importCatalogue()
        runBlocking {
            graph.playlists.setFavorite(items.getValue("The Film").localId, true)
            // The order the category screen saves; the movies tab lists the categories it names.
            graph.settings.setCategoryOrder(StreamType.MOVIE, "x1", listOf("Action"))
        }
        val viewModel = MoviesViewModel(graph.context, graph.playlists, graph.tmdb, graph.settings, playback, graph.session, trakt)
        // The tab keeps its refresh indicator turning until a trending list comes; frames then come at the
        // looper's pace, or each vsync would advance the clock and run at once and the looper never go idle.
        ShadowChoreographer.setPaused(true)
        val nav = show { MoviesScreen(it, viewModel, player) }

        ComposeTree.waitFor("the favourites and the Action row") {
            viewModel.favorites.value.map { it.name } == listOf("The Film") &&
                viewModel.categoryRows.value.any { row -> row.name == "Action" && row.items.any { it.name == "Second Film" } } &&
                laidOut("Second Film") != null
        }
        tap("Second Film")
        ComposeTree.waitFor("the details of Second Film") { ComposeTree.has("details ${items.getValue("Second Film").localId} MOVIE") }

        nav.popBackStack()
        ComposeTree.waitFor("the movies tab again") { laidOut("Action") != null }
        tap("Action")
        ComposeTree.waitFor("the Action grid") { ComposeTree.has("category grid MOVIE") }
        assertEquals("Action", viewModel.selectedCategory.value)
    }

    @Test
    fun seriesTabShowsFavouritesResumeAndCategoriesAndOpensThem() {
        val items = importCatalogue()
        val show = items.getValue("The Show")
        runBlocking {
            graph.playlists.setFavorite(show.localId, true)
            playback.upsertProgress(show.localId, 60_000, 240_000, System.currentTimeMillis())
        }
        val viewModel = SeriesViewModel(graph.context, graph.playlists, graph.tmdb, graph.settings, playback, graph.session, trakt)
        val nav = show { SeriesScreen(it, viewModel, player) }

        ComposeTree.waitFor("the favourites, resume and Drama chip") {
            viewModel.favorites.value.map { it.name } == listOf("The Show") && viewModel.recentlyWatched.value.any { it.name == "The Show" } &&
                viewModel.categories.value.contains("Drama") && laidOut("The Show") != null
        }
        tap("The Show")
        ComposeTree.waitFor("the details of The Show") { ComposeTree.has("details ${show.localId} SERIES") }

        nav.popBackStack()
        ComposeTree.waitFor("the series tab again") { laidOut("Drama") != null }
        tap("Drama")
        ComposeTree.waitFor("the Drama grid") { ComposeTree.has("category grid SERIES") }
        assertEquals("Drama", viewModel.selectedCategory.value)
    }

    @Test
    fun downloadsListPlaysAFinishedFileOfflineAndDeletesOneThenAll() {
        val downloads = DownloadRepository(graph.context)
        val moviesDir = graph.context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)!!
        ShadowStatFs.registerStats(moviesDir, 1_000_000, 1_000_000, 1_000_000)
        runBlocking {
            assertTrue(downloads.addDownload("movie_local_5", "http://host/movie/u/p/21.mkv", DownloadMetadata("The Film", null, StreamType.MOVIE, containerExtension = "mkv", localItemId = 5)))
            assertTrue(
                downloads.addDownload(
                    "episode_local_7_301", "http://host/series/u/p/301.mp4",
                    DownloadMetadata("The Show - S01E02", null, StreamType.SERIES, seriesId = "31", seriesName = "The Show", season = 1, episode = 2, localItemId = 7, episodeStreamId = 301),
                )
            )
        }
        // DownloadManager finishes the movie: the file is there and the row says so.
        val film = downloads.getDownload("movie_local_5")!!
        val manager = graph.context.getSystemService(DownloadManager::class.java)
        shadowOf(shadowOf(manager).getRequest(film.id)).setStatus(DownloadManager.STATUS_SUCCESSFUL)
        val localUri = downloads.getDownload("movie_local_5")!!.localUri!!
        File(Uri.parse(localUri).path!!).apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(1024) { 1 })

        val viewModel = DownloadsViewModel(downloads)
        show { DownloadsScreen(it, viewModel, player) }
        ComposeTree.waitFor("the film and the series group") {
            ComposeTree.has("The Film") && ComposeTree.has(string(R.string.ready_offline)) && ComposeTree.has("The Show")
        }

        ComposeTree.click("The Film")
        assertEquals(localUri to 5, player.playerState.value.url to player.playerState.value.localId)

        clickIcon(string(R.string.delete))
        assertNull(downloads.getDownload("movie_local_5"))
        ComposeTree.waitFor("the film gone") { !ComposeTree.has("The Film") && ComposeTree.has("The Show") }

        clickIcon(string(R.string.delete_all))
        assertNull(downloads.getDownload("episode_local_7_301"))
        ComposeTree.waitFor("the empty list") { ComposeTree.has(string(R.string.no_downloads)) }
    }
}
