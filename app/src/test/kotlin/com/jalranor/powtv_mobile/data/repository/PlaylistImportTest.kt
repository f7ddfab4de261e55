/*
 * Tests playlist import at two levels. The first test drives LoginViewModel on a created
 * MainActivity with the URL from AppStart.standIn(). It pumps the main looper until a Success or
 * Error state appears, checks that an Xtream profile was stored, and waits for the background
 * import. The second test builds its own AppGraph and routes a MockWebServer path through ETag
 * logic. It imports a three-entry list, marks one entry as a favourite, then imports a changed
 * list. The item rows must be updated in place, with favourites kept.
 */
package com.jalranor.powtv_mobile.data.repository

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.jalranor.powtv_mobile.AppStart
import com.jalranor.powtv_mobile.AppTest
import com.jalranor.powtv_mobile.MainActivity
import com.jalranor.powtv_mobile.data.AppGraph
import com.jalranor.powtv_mobile.data.model.Profile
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlaylistImportTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun anM3uUrlCarryingXtreamCredentialsIsAddedAsAnXtreamPlaylist() {
        // The view model comes from the created activity's ViewModelProvider.
        val viewModel = ViewModelProvider(Robolectric.buildActivity(MainActivity::class.java).create().get())[LoginViewModel::class.java]

        // The movies and series go on importing in the background after the login succeeded, and their
        // progress lands in the same state, so each state the screen would see is kept.
        val seen = mutableListOf<LoginState>()
        // The collector runs on Dispatchers.Main.immediate, so under Robolectric it only sees
        // states while the main looper is being idled.
        val watch = viewModel.loginState.onEach { seen += it }.launchIn(CoroutineScope(Dispatchers.Main.immediate))
        viewModel.loadM3U(AppStart.standIn().m3uUrl(), "Mine", 0)
        val until = System.currentTimeMillis() + 30_000
        // The loop idles the main looper every 20 ms until a terminal state appears or 30,000 ms
        // pass. After that, the assertion below fails instead of the test hanging.
        while (seen.none { it is LoginState.Success || it is LoginState.Error } && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        watch.cancel()

        // Progress states may come before it; the first terminal state must be Success.
        assertEquals(LoginState.Success, seen.first { it is LoginState.Success || it is LoginState.Error })
        val session = AppStart.graph(app).sessionRepository()
        // single() requires exactly one stored profile.
        val profile = runBlocking { session.profiles.first() }.single()
        assertEquals(
            listOf(LoginType.XTREAM, AppStart.xtream, "demo", "demo", null),
            listOf(profile.loginType, profile.xtreamBaseUrl, profile.xtreamUsername, profile.xtreamPassword, profile.m3uUrl),
        )
        // The item count is read only after the background import for this profile has finished.
        runBlocking { AppStart.graph(app).playlistRepository().attendreImportDeFond(profile.id) }
        assertEquals(10, AppStart.items(app, profile.id).size)
    }

    private fun m3u(vararg entries: Pair<String, String>) = "#EXTM3U\n" + entries.joinToString("") { (id, name) ->
        "#EXTINF:-1 tvg-id=\"$id\" group-title=\"Info\",$name\nhttp://cdn/live/$id.ts\n"
    }

    // The stand-in's list does not change: a MockWebServer plays the provider here.
    @Test
    fun reimportingAChangedM3uKeepsFavouritesAndAppliesAddsAndRemovals() {
        val graph = AppGraph()
        // The graph is closed in finally, so a failed assertion still releases it.
        try { reimport(graph) } finally { graph.close() }
    }

    private fun reimport(graph: AppGraph) = runBlocking {
        val dao = graph.db.playlistDao()
        var playlist = m3u("a" to "Alpha", "b" to "Bravo", "c" to "Charlie")
        // The ETag comes from the list text's hash. A request that repeats it gets 304, and any
        // other path returns null.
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
        // The row is captured before the reimport, so its localId can be compared afterwards.
        val bravo = dao.getAllItems("m1").single { it.id == "b" }
        graph.playlists.toggleFavorite(bravo)

        // A day later the provider's list has changed; the periodic refresh imports it again.
        playlist = m3u("a" to "Alpha", "b" to "Bravo HD", "d" to "Delta")
        // 25 × 3,600,000 = 90,000,000 ms, so the last import looks more than a day old.
        graph.settings.setLastImportTimestamp("m1", System.currentTimeMillis() - 25 * 3_600_000L)
        // The changed text has a new hash and so a new ETag, so the full body is sent instead of
        // 304.
        graph.playlists.loadM3U(url, profile.id, false).getOrThrow()

        val after = dao.getAllItems("m1").associateBy { it.id }
        // c is gone and d is new; a and b remain.
        assertEquals(setOf("a", "b", "d"), after.keys)
        val bravoAfter = after.getValue("b")
        // b keeps its localId while its name changes, so the row was updated rather than replaced.
        assertEquals(listOf(bravo.localId, "Bravo HD"), listOf(bravoAfter.localId, bravoAfter.name))
        assertTrue(bravoAfter.isFavorite)
        assertEquals(listOf("b"), graph.playlists.getFavorites().first().map { it.id })
    }
}
