package com.jalranor.powtv_mobile.ui.screens.login

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.jalranor.powtv.stubs.StubServer
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.data.AppGraph
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.screens.withStillAnimations
import com.jalranor.powtv_mobile.ui.viewmodel.LoginViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The login screen with its view model built as the Dagger component builds it, over [AppGraph]
 * whose backend calls go to the stand-in server (its Supabase functions; TMDB for the warm-up).
 * The stand-in is also the Xtream server typed in (account demo / demo).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class LoginScreenTest {
    private val stub = StubServer.start(0)
    private val graph = AppGraph()
    private val xtream = stub.baseUrl().trimEnd('/')
    private val http = OkHttpClient()

    init {
        graph.route = ::toStandIn
        // The device is registered as the splash does it: the stand-in gives it its key.
        runBlocking { graph.device.registerDevice() }
    }

    @After
    fun tearDown() {
        // Stopped first: what still waits on it fails before the screen is closed.
        stub.stop()
        graph.close()
    }

    /** Hands a request of the graph's server to the stand-in's backend functions (or its TMDB). */
    private fun toStandIn(r: RecordedRequest): MockResponse {
        val path = r.path!!
        val base = if (path.startsWith("/functions/") || path.startsWith("/auth/")) stub.supabaseUrl() else stub.tmdbUrl()
        val body = r.body.readByteArray()
        val request = Request.Builder().url(base.trimEnd('/') + path)
            .method(r.method!!, if (r.method == "GET") null else body.toRequestBody("application/json".toMediaType()))
        r.getHeader("Authorization")?.takeIf { it.isNotBlank() }?.let { request.header("Authorization", it) }
        return http.newCall(request.build()).execute().use {
            MockResponse().setResponseCode(it.code).setHeader("Content-Type", "application/json").setBody(it.body!!.string())
        }
    }

    private fun loginViewModel() = LoginViewModel(
        graph.playlists, graph.session, graph.cloud, graph.device, graph.auth, graph.tmdb, graph.userProfiles,
    )

    /** The login route, with the main route it leaves for. */
    private fun show(model: LoginViewModel) {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        withStillAnimations {
            activity.setContent {
                val nav = rememberNavController()
                NavHost(nav, startDestination = Screen.Login.route) {
                    composable(Screen.Login.route) { LoginScreen(nav, model) }
                    composable(Screen.Main.route) { Text("main route") }
                }
            }
        }
        ComposeTree.settle()
    }

    /** The cards of the device's cloud playlists on screen (their URLs). */
    private fun cards() = ComposeTree.texts().filter { it.startsWith(xtream) }

    // P4: an Xtream account typed in the add-playlist sheet is kept on the device's account; its card then
    // loads it: imported, active, and the app goes on to the main screen.
    @Test
    fun anXtreamAccountAddedFromTheSheetIsImportedAndActive() {
        show(loginViewModel())
        ComposeTree.click("Add a playlist")
        ComposeTree.click("XTREAM")
        ComposeTree.type("Playlist name", "Demo TV")
        ComposeTree.type("Server URL", "$xtream/")
        ComposeTree.type("Username", "demo")
        ComposeTree.type("Password", "demo")
        ComposeTree.click("Add")

        ComposeTree.waitFor("the new playlist's card") { ComposeTree.has("Demo TV") && cards() == listOf(xtream) }
        ComposeTree.waitFor("its profile on the device") { runBlocking { graph.session.profiles.first() }.isNotEmpty() }
        ComposeTree.click("Demo TV")
        ComposeTree.waitFor("the main route", 60_000) { ComposeTree.has("main route") }

        val active = runBlocking { graph.session.activeProfile.first() }!!
        assertEquals(listOf("Demo TV", xtream, "demo"), listOf(active.name, active.xtreamBaseUrl, active.xtreamUsername))
        runBlocking { graph.playlists.attendreImportDeFond(active.id) }
        assertTrue(runBlocking { graph.db.playlistDao().getAllItems(active.id) }.isNotEmpty())
    }

    // P5: the device-code tab shows the device and its cloud playlists; one deleted leaves the account and the device.
    @Test
    fun aCloudPlaylistOfTheDeviceIsShownAndDeleted() {
        val id = runBlocking { graph.cloud.addPlaylist("Living room", "xtream", xtream, "demo", "demo") }!!
        val model = loginViewModel()
        show(model)

        ComposeTree.waitFor("the device and its playlist") {
            ComposeTree.has(graph.device.getMacAddress()) && ComposeTree.has("Living room")
        }
        ComposeTree.waitFor("the playlist's profile on the device") {
            runBlocking { graph.session.profiles.first() }.any { it.remotePlaylistId == id }
        }
        clickDelete()
        ComposeTree.waitFor("the card gone") { !ComposeTree.has("Living room") }
        assertEquals(emptyList<Any>(), runBlocking { graph.cloud.getPlaylists() })
        assertTrue(runBlocking { graph.session.profiles.first() }.isEmpty())
    }

    /** The delete circle of the only card: the clickable beside its arrow, after the card's own. */
    private fun clickDelete() {
        val card = ComposeTree.find("Living room").let { generateSequence(it) { n -> n.parent } }
            .first { it.config.contains(androidx.compose.ui.semantics.SemanticsActions.OnClick) }
        val delete = card.children.last { it.config.contains(androidx.compose.ui.semantics.SemanticsActions.OnClick) }
        delete.config[androidx.compose.ui.semantics.SemanticsActions.OnClick].action!!.invoke()
        ComposeTree.settle(500)
    }
}
