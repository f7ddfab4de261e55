package com.jalranor.powtv_mobile.ui.screens.settings

import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.jalranor.powtv.stubs.StubServer
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.MainActivity
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.repository.PlaylistSyncWorker
import com.jalranor.powtv_mobile.data.session.LoginType
import com.jalranor.powtv_mobile.start.awaitMain
import com.jalranor.powtv_mobile.ui.navigation.AppNavigation
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.theme.POWTVMobileTheme
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer

/**
 * P27, P28, P29 reached as a user reaches them: the app's settings screen (behind the licence gate, with
 * the stand-in's Xtream account as its playlist) opens the downloads list, the watch history and the
 * playlist's edit screen.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsEntriesTest {

    companion object {
        private lateinit var server: StubServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = StubServer.start(0)
            server.applySystemProperties()
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            server.stop()
            server.systemProperties().keys.forEach(System::clearProperty)
        }
    }

    /** The clickable node around the icon described as [description]. */
    private fun described(description: String): SemanticsNode {
        var node: SemanticsNode? = ComposeTree.nodes().firstOrNull {
            it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(description) == true
        } ?: throw AssertionError("No \"$description\"; the screen shows ${ComposeTree.texts()}")
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        return node!!
    }

    @Test
    fun theSettingsEntriesOpenDownloadsHistoryAndThePlaylistEditor() {
        ShadowChoreographer.setPaused(true)
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        val activity = controller.get()
        val graph = EntryPointAccessors.fromApplication(activity.applicationContext, PlaylistSyncWorker.PlaylistSyncEntryPoint::class.java)
        val base = server.baseUrl().trimEnd('/')
        runBlocking {
            graph.playlistRepository().loginXtream("$base/", "demo", "demo", "demo1").getOrThrow()
            graph.sessionRepository().addProfile(
                Profile(id = "demo1", name = "Demo", color = 0, loginType = LoginType.XTREAM,
                    xtreamBaseUrl = base, xtreamUsername = "demo", xtreamPassword = "demo")
            )
        }

        lateinit var nav: NavHostController
        activity.setContent {
            POWTVMobileTheme {
                nav = rememberNavController()
                AppNavigation(nav, activity.globalPlayerViewModel)
                LaunchedEffect(Unit) {
                    nav.navigate(Screen.Settings.route) { popUpTo(Screen.Splash.route) { inclusive = true } }
                }
            }
        }
        controller.start().resume().visible()
        fun route() = nav.currentBackStackEntry?.destination?.route

        awaitMain("the settings with the playlist") { route() == Screen.Settings.route && ComposeTree.has("Demo") }
        ComposeTree.click(activity.getString(com.jalranor.powtv_mobile.R.string.downloads))
        awaitMain("the downloads list") { route() == Screen.Downloads.route }

        nav.popBackStack()
        awaitMain("the settings again") { route() == Screen.Settings.route && ComposeTree.has("Demo") }
        ComposeTree.click(activity.getString(com.jalranor.powtv_mobile.R.string.watch_history))
        awaitMain("the history") { route() == Screen.History.route }

        nav.popBackStack()
        awaitMain("the settings again") { route() == Screen.Settings.route && ComposeTree.has("Demo") }
        described(activity.getString(com.jalranor.powtv_mobile.R.string.edit_playlist)).config[SemanticsActions.OnClick].action!!.invoke()
        awaitMain("the playlist's edit screen") { route() == Screen.EditPlaylist.route }
        assertEquals("demo1", nav.currentBackStackEntry?.arguments?.getString("id"))
    }
}
