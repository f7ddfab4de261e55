package com.jalranor.powtv_mobile.start

import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.jalranor.powtv.stubs.StubServer
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.MainActivity
import com.jalranor.powtv_mobile.ui.navigation.AppNavigation
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.theme.POWTVMobileTheme
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer

/**
 * An Xtream account added on the login screen of the app's navigation (taken there once the start
 * has registered the device and stopped at the refused licence), then loaded from its card.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class XtreamLoginTest {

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

    private lateinit var nav: NavHostController

    /** The app is closed with its screens, which would otherwise stall the next test's. */
    @After
    fun close() = ComposeTree.closeAll()

    /** Starts the app to its expired screen, opens the login route, adds [user]'s account and taps its card. */
    private fun addAndOpen(user: String): ActivityController<MainActivity> {
        ShadowChoreographer.setPaused(true)
        // Compose's main dispatcher outlives the test before (ComposeTree.restartMainDispatcher).
        ComposeTree.restartMainDispatcher()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val harness = StartHarness(activity)
        awaitMain("the expired screen", 60_000) { harness.route() == "expired" && activity.deviceRepository.getDeviceKey() != null }
        activity.setContent {
            POWTVMobileTheme {
                nav = rememberNavController()
                AppNavigation(nav, activity.globalPlayerViewModel)
                LaunchedEffect(Unit) { nav.navigate(Screen.Login.route) { popUpTo(Screen.Splash.route) { inclusive = true } } }
            }
        }
        awaitMain("the login screen") { ComposeTree.has("Add a playlist") }
        ComposeTree.click("Add a playlist")
        ComposeTree.click("XTREAM")
        ComposeTree.type("Playlist name", "Panel $user")
        ComposeTree.type("Server URL", server.baseUrl())
        ComposeTree.type("Username", user)
        ComposeTree.type("Password", user)
        ComposeTree.click("Add")
        awaitMain("the playlist's card") { ComposeTree.has("Panel $user") && !ComposeTree.has("Server URL") }
        ComposeTree.click("Panel $user")
        return controller
    }

    private fun awaitMainRoute() = awaitMain("the main route", 60_000) { nav.currentDestination?.route == Screen.Main.route }

    // P4 (issue: login stuck on "Loading your playlist"): the series list comes late, so the
    // background import reports once the login has ended; the screen still goes on.
    @Test
    fun anXtreamAccountReachesTheMainRouteWhenTheBackgroundImportReportsAfterTheLogin() {
        server.delayXtream("get_series", 4_000)
        val app = addAndOpen("demo")
        // The user leaves the app while it loads (its screen stops composing) and comes back once the
        // login has ended and the late series list has been read.
        app.pause().stop()
        runMainLooper(8_000)
        app.start().resume()
        awaitMainRoute()
    }

    // P10: the stand-in's expired account (its user_info: status Expired, a past date) opens Home with the banner.
    @Test
    fun anExpiredXtreamAccountShowsTheExpiredBannerOnHome() {
        addAndOpen("expired")
        awaitMainRoute()
        awaitMain("the expired banner") { ComposeTree.has("This playlist has expired.") }
    }
}
