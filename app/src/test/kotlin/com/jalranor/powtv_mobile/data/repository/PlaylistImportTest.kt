package com.jalranor.powtv_mobile.data.repository

import android.os.Looper
import com.jalranor.powtv_mobile.data.AppGraph
import com.jalranor.powtv_mobile.data.json
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.session.LoginType
import com.jalranor.powtv_mobile.ui.viewmodel.LoginState
import com.jalranor.powtv_mobile.ui.viewmodel.LoginViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlaylistImportTest {
    private val graph = AppGraph()
    private val dao = graph.db.playlistDao()

    @After
    fun tearDown() = graph.close()

    /** An Xtream server for the account u / p. */
    private fun xtreamServer(r: RecordedRequest): MockResponse? {
        val url = r.requestUrl!!
        if (url.encodedPath != "/player_api.php") return null
        if (url.queryParameter("username") != "u" || url.queryParameter("password") != "p") {
            return MockResponse().setResponseCode(401)
        }
        return when (url.queryParameter("action")) {
            null -> json("""{"user_info":{"status":"Active","exp_date":"4102444800","max_connections":"2"}}""")
            "get_live_categories" -> json("""[{"category_id":"1","category_name":"News"}]""")
            "get_vod_categories" -> json("""[{"category_id":"2","category_name":"Action"}]""")
            "get_series_categories" -> json("""[{"category_id":"3","category_name":"Drama"}]""")
            "get_live_streams" -> json("""[{"num":1,"name":"News 24","stream_type":"live","stream_id":"11","category_id":"1"}]""")
            "get_vod_streams" -> json("""[{"name":"The Film","stream_type":"movie","stream_id":21,"category_id":"2","container_extension":"mkv"}]""")
            "get_series" -> json("""[{"name":"The Show","series_id":31,"category_id":"3","cover":"http://img/show.jpg"}]""")
            else -> null
        }
    }

    @Test
    fun addingAnXtreamPlaylistLogsInAndImportsLiveMoviesAndSeriesWithTheirCategories() = runBlocking {
        graph.route = ::xtreamServer
        val base = graph.server.url("/").toString().trimEnd('/')

        // As LoginViewModel.loginXtream: log in and import, then add the profile.
        val login = graph.playlists.loginXtream("$base/", "u", "p", "x1").getOrThrow()
        graph.session.addProfile(
            Profile(id = "x1", name = "X", color = 0, loginType = LoginType.XTREAM, xtreamBaseUrl = base, xtreamUsername = "u", xtreamPassword = "p")
        )
        graph.playlists.attendreImportDeFond("x1")

        assertEquals("Active", login.userInfo?.status)
        val items = dao.getAllItems("x1").associateBy { it.name }
        assertEquals(setOf("News 24", "The Film", "The Show"), items.keys)
        with(items.getValue("News 24")) {
            assertEquals(listOf(StreamType.LIVE, "News", "$base/live/u/p/11.ts"), listOf(streamType, groupTitle, streamUrl))
        }
        with(items.getValue("The Film")) {
            assertEquals(listOf(StreamType.MOVIE, "Action", "$base/movie/u/p/21.mkv"), listOf(streamType, groupTitle, streamUrl))
        }
        with(items.getValue("The Show")) {
            assertEquals(listOf(StreamType.SERIES, "Drama", "31", "http://img/show.jpg"), listOf(streamType, groupTitle, id, logoUrl))
        }
    }

    @Test
    fun anM3uUrlCarryingXtreamCredentialsIsAddedAsAnXtreamPlaylist() {
        graph.route = ::xtreamServer
        val base = graph.server.url("/").toString().trimEnd('/')
        val viewModel = with(graph) { LoginViewModel(playlists, session, cloud, device, auth, tmdb, userProfiles) }

        // The movies and series go on importing in the background after the login succeeded, and their
        // progress lands in the same state, so each state the screen would see is kept.
        val seen = mutableListOf<LoginState>()
        val watch = viewModel.loginState.onEach { seen += it }.launchIn(CoroutineScope(Dispatchers.Main.immediate))
        viewModel.loadM3U("$base/get.php?username=u&password=p&type=m3u_plus&output=ts", "Mine", 0)
        val until = System.currentTimeMillis() + 30_000
        while (seen.none { it is LoginState.Success || it is LoginState.Error } && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        watch.cancel()

        assertEquals(LoginState.Success, seen.first { it is LoginState.Success || it is LoginState.Error })
        val profile = runBlocking { graph.session.profiles.first() }.single()
        assertEquals(
            listOf(LoginType.XTREAM, base, "u", "p", null),
            listOf(profile.loginType, profile.xtreamBaseUrl, profile.xtreamUsername, profile.xtreamPassword, profile.m3uUrl),
        )
        runBlocking { graph.playlists.attendreImportDeFond(profile.id) }
        assertEquals(3, runBlocking { dao.countItems(profile.id) })
        assertTrue(graph.requests().none { it.path!!.startsWith("/get.php") })
    }

    private fun m3u(vararg entries: Pair<String, String>) = "#EXTM3U\n" + entries.joinToString("") { (id, name) ->
        "#EXTINF:-1 tvg-id=\"$id\" group-title=\"Info\",$name\nhttp://cdn/live/$id.ts\n"
    }

    @Test
    fun reimportingAChangedM3uKeepsFavouritesAndAppliesAddsAndRemovals() = runBlocking {
        var playlist = m3u("a" to "Alpha", "b" to "Bravo", "c" to "Charlie")
        graph.route = { r ->
            val etag = "\"${playlist.hashCode()}\""
            when {
                r.path != "/list.m3u" -> null
                r.getHeader("If-None-Match") == etag -> MockResponse().setResponseCode(304)
                else -> MockResponse().setHeader("ETag", etag).setBody(playlist)
            }
        }
        val url = graph.server.url("/list.m3u").toString()
        graph.playlists.loadM3U(url, "m1").getOrThrow()
        val profile = Profile(id = "m1", name = "M", color = 0, loginType = LoginType.M3U, m3uUrl = url)
        graph.session.addProfile(profile)
        val bravo = dao.getAllItems("m1").single { it.id == "b" }
        graph.playlists.toggleFavorite(bravo)

        // A day later the provider's list has changed; the periodic refresh imports it again.
        playlist = m3u("a" to "Alpha", "b" to "Bravo HD", "d" to "Delta")
        graph.settings.setLastImportTimestamp("m1", System.currentTimeMillis() - 25 * 3_600_000L)
        graph.playlists.loadM3U(url, profile.id, false).getOrThrow()

        val after = dao.getAllItems("m1").associateBy { it.id }
        assertEquals(setOf("a", "b", "d"), after.keys)
        val bravoAfter = after.getValue("b")
        assertEquals(listOf(bravo.localId, "Bravo HD"), listOf(bravoAfter.localId, bravoAfter.name))
        assertTrue(bravoAfter.isFavorite)
        assertEquals(listOf("b"), graph.playlists.getFavorites().first().map { it.id })
    }
}
