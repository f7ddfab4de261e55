package com.jalranor.powtv_mobile.start

import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.navigation.compose.rememberNavController
import com.jalranor.powtv.stubs.StubServer
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.MainActivity
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.repository.PlaylistSyncWorker
import com.jalranor.powtv_mobile.data.session.LoginType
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
 * Behind the licence gate: with a chosen playlist (the stand-in's Xtream account, imported), the
 * real AppNavigation shows the main route with its bottom tabs, and a tap switches tab.
 */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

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

    /** The dock's tab described as [label]: the node with its selection state and click action. */
    private fun tab(label: String): SemanticsNode {
        val icon = ComposeTree.nodes().firstOrNull { n ->
            n.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(label) == true
        } ?: throw AssertionError("No tab \"$label\"; the screen shows ${ComposeTree.texts()}")
        var node: SemanticsNode? = icon
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        return node ?: throw AssertionError("Tab \"$label\" is not clickable")
    }

    private fun selected(label: String) = tab(label).config.getOrNull(SemanticsProperties.Selected) == true

    @Test
    fun theMainRouteShowsItsBottomTabsAndATapSwitchesTab() {
        // Frames follow the looper's clock (awaitMain), so endless animations don't keep it busy.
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
            graph.playlistRepository().attendreImportDeFond("demo1")
        }

        // The app's navigation, taken straight to its main route (the licence gate is the splash's).
        activity.setContent {
            POWTVMobileTheme {
                val navController = rememberNavController()
                AppNavigation(navController, activity.globalPlayerViewModel)
                LaunchedEffect(Unit) {
                    navController.navigate(Screen.Main.route) { popUpTo(Screen.Splash.route) { inclusive = true } }
                }
            }
        }
        controller.start().resume().visible()

        awaitMain("the bottom tabs") { listOf("Home", "Live TV", "Movies", "Series", "Search").all { runCatching { tab(it) }.isSuccess } }
        awaitMain("Home selected") { selected("Home") }

        tab("Movies").config[SemanticsActions.OnClick].action!!.invoke()
        awaitMain("Movies selected") { selected("Movies") }
        assertEquals(listOf(false, true), listOf(selected("Home"), selected("Movies")))
    }
}
