package com.jalranor.powtv_mobile.ui.screens.profile

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.jalranor.powtv.stubs.StubServer
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.data.AppGraph
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.playback.PlaybackRepository
import com.jalranor.powtv_mobile.data.session.LoginType
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.screens.withStillAnimations
import com.jalranor.powtv_mobile.ui.viewmodel.ProfileSelectionViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ProfileSelectionScreenTest {
    private val stub = StubServer.start(0)
    private val graph = AppGraph()

    @After
    fun tearDown() {
        // Stopped first: what still waits on it fails before the screen is closed.
        stub.stop()
        graph.close()
    }

    // P8: a playlist chosen whose content isn't on the device yet is imported (the stand-in's Xtream
    // account demo / demo), made active, and the app goes on to the main screen.
    @Test
    fun aChosenPlaylistIsImportedAndMadeActive() {
        val base = stub.baseUrl().trimEnd('/')
        runBlocking {
            graph.session.addProfile(Profile(id = "p1", name = "Office", color = 0, loginType = LoginType.XTREAM,
                xtreamBaseUrl = "http://127.0.0.1:9/", xtreamUsername = "x", xtreamPassword = "x"))
            graph.session.addProfile(Profile(id = "p2", name = "Home", color = 0, loginType = LoginType.XTREAM,
                xtreamBaseUrl = base, xtreamUsername = "demo", xtreamPassword = "demo"))
            graph.session.setActiveProfile("p1")
        }
        val model = ProfileSelectionViewModel(graph.session, graph.playlists, graph.tmdb,
            PlaybackRepository(graph.playbackStore, graph.sessionStore, graph.session), graph.cloud, graph.userProfiles, graph.context)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        withStillAnimations {
            activity.setContent {
                val nav = rememberNavController()
                NavHost(nav, startDestination = Screen.ProfileSelection.route) {
                    composable(Screen.ProfileSelection.route) { ProfileSelectionScreen(nav, model) }
                    composable(Screen.Main.route) { Text("main route") }
                }
            }
        }
        ComposeTree.waitFor("the playlists") { ComposeTree.has("Choose a playlist") && ComposeTree.has("Office") && ComposeTree.has("Home") }

        ComposeTree.click("Home")
        ComposeTree.waitFor("the main route", 60_000) { ComposeTree.has("main route") }
        assertEquals("p2", runBlocking { graph.session.activeProfileId.first() })
        runBlocking { graph.playlists.attendreImportDeFond("p2") }
        val imported = runBlocking { graph.db.playlistDao().getAllItems("p2") }.map { it.streamType }.toSet()
        assertTrue(imported.containsAll(listOf(StreamType.LIVE, StreamType.MOVIE, StreamType.SERIES)))
    }
}
