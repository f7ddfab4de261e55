package com.jalranor.powtv_mobile.start

import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.compose.rememberNavController
import com.jalranor.powtv.stubs.StubServer
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.MainActivity
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.repository.PlaylistSyncWorker
import com.jalranor.powtv_mobile.data.session.LoginType
import com.jalranor.powtv_mobile.ui.navigation.AppNavigation
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.screens.player.OverlayPlayer
import com.jalranor.powtv_mobile.ui.screens.player.PipCoordinator
import com.jalranor.powtv_mobile.ui.theme.POWTVMobileTheme
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer

/** P23: on a new install, leaving the app while a film plays puts it in picture-in-picture. */
@RunWith(RobolectricTestRunner::class)
class PictureInPictureTest {
    private val server = StubServer.start(0).also { it.applySystemProperties() }

    @After
    fun stopServer() {
        PipCoordinator.systemPipRequested = false
        server.stop()
        server.systemProperties().keys.forEach(System::clearProperty)
    }

    @Test
    fun aFilmPlayingEntersPictureInPictureWhenTheUserLeaves() {
        ShadowChoreographer.setPaused(true)
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        val activity = controller.get()
        val graph = EntryPointAccessors.fromApplication(activity.applicationContext, PlaylistSyncWorker.PlaylistSyncEntryPoint::class.java)
        val base = server.baseUrl().trimEnd('/')
        val film = runBlocking {
            graph.playlistRepository().loginXtream("$base/", "demo", "demo", "demo1").getOrThrow()
            graph.sessionRepository().addProfile(
                Profile(id = "demo1", name = "Demo", color = 0, loginType = LoginType.XTREAM,
                    xtreamBaseUrl = base, xtreamUsername = "demo", xtreamPassword = "demo")
            )
            graph.playlistRepository().attendreImportDeFond("demo1")
            graph.playlistRepository().search("Lighthouse", StreamType.MOVIE).first()
        }

        // The app's navigation past the splash, with the global player over it as AppContent draws it.
        val player = activity.globalPlayerViewModel
        activity.setContent {
            POWTVMobileTheme {
                val navController = rememberNavController()
                AppNavigation(navController, player)
                LaunchedEffect(Unit) {
                    navController.navigate(Screen.Main.route) { popUpTo(Screen.Splash.route) { inclusive = true } }
                }
                val state by player.playerState.collectAsState()
                if (state.isVisible) OverlayPlayer(viewModel = player)
            }
        }
        controller.start().resume().visible()
        player.play(film.streamUrl, film.localId)
        awaitMain("the film in the player") { ComposeTree.has("The Lighthouse Keeper") }
        // The stored PiP setting (none on a new install) has reached the activity.
        awaitMain("the PiP setting read") { activity.isPipEnabled == runBlocking { activity.settingsRepository.pipEnabled().first() } }

        controller.userLeaving()
        assertTrue(activity.isInPictureInPictureMode)
    }
}
