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
import com.jalranor.powtv_mobile.data.epg.EpgSyncWorker
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.repository.PlaylistSyncWorker
import com.jalranor.powtv_mobile.data.session.LoginType
import com.jalranor.powtv_mobile.ui.navigation.AppNavigation
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.theme.POWTVMobileTheme
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer

/**
 * Behind the licence gate, a new Xtream playlist of the stand-in server (no category order saved):
 * the main route's Movies and Series tabs show their category rows, and Live TV shows the XMLTV's
 * programme of a channel that the guide knows by its name.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class CatalogueTabsTest {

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

    private var controller: ActivityController<MainActivity>? = null

    /** The app is closed while its looper runs: a screen left open would stall the next test's. */
    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        runMainLooper(500)
        ComposeTree.closeAll()
    }

    /** The app logged in to the stand-in's demo account (imported), its main route shown; [before] runs on its graph first. */
    private fun mainRoute(before: suspend (MainActivity, Profile) -> Unit = { _, _ -> }) {
        ShadowChoreographer.setPaused(true)
        val controller = Robolectric.buildActivity(MainActivity::class.java).create().also { this.controller = it }
        val activity = controller.get()
        val graph = EntryPointAccessors.fromApplication(activity.applicationContext, PlaylistSyncWorker.PlaylistSyncEntryPoint::class.java)
        val base = server.baseUrl().trimEnd('/')
        val profile = Profile(id = "demo1", name = "Demo", color = 0, loginType = LoginType.XTREAM,
            xtreamBaseUrl = base, xtreamUsername = "demo", xtreamPassword = "demo")
        runBlocking {
            graph.playlistRepository().loginXtream("$base/", "demo", "demo", "demo1").getOrThrow()
            graph.sessionRepository().addProfile(profile)
            graph.playlistRepository().attendreImportDeFond("demo1")
            before(activity, profile)
        }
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
        awaitMain("the bottom tabs") { runCatching { tab("Movies") }.isSuccess }
    }

    /** The dock's tab described as [label], by its clickable node. */
    private fun tab(label: String): SemanticsNode {
        var node: SemanticsNode? = ComposeTree.nodes().first { n ->
            n.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(label) == true
        }
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        return node!!
    }

    private fun poster(name: String) = ComposeTree.nodes().any { n ->
        n.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(name) == true
    }

    /** P16: a new playlist's Movies tab leaves its skeleton for the rows of its categories. */
    @Test
    fun moviesTabShowsTheRowsOfItsCategories() {
        mainRoute()
        tab("Movies").config[SemanticsActions.OnClick].action!!.invoke()
        // Each row is a section tagged with its category, drawn only with items in it.
        awaitMain("the movie rows", 60_000) {
            listOf("movie_cat_EN | Movies", "movie_cat_FR | Films").all { tag ->
                ComposeTree.nodes().any { it.config.getOrNull(SemanticsProperties.TestTag) == tag }
            }
        }
    }

    /** P17: the Series tab shows the rows of its categories, not its chips alone. */
    @Test
    fun seriesTabShowsTheRowsOfItsCategories() {
        mainRoute()
        tab("Series").config[SemanticsActions.OnClick].action!!.invoke()
        awaitMain("the series rows", 60_000) {
            ComposeTree.has("EN | Series") && poster("Harbour Lights") && poster("Les Veilleurs")
        }
    }

    /** P12: after the guide's download, Live TV shows what an Xtream channel (known to the XMLTV by its name) is showing. */
    @Test
    fun liveTvShowsTheGuideOfAnXtreamChannel() {
        mainRoute { activity, profile ->
            val epg = EntryPointAccessors.fromApplication(activity.applicationContext, EpgSyncWorker.EpgSyncEntryPoint::class.java)
            assertTrue("the guide downloads", epg.epgRepository().refreshEpg(profile, force = true))
        }
        tab("Live TV").config[SemanticsActions.OnClick].action!!.invoke()
        awaitMain("the categories") { ComposeTree.has("EN | Sports") }
        ComposeTree.click("EN | Sports")
        awaitMain("the channel with its programme", 60_000) {
            ComposeTree.has("UK: Stub Sports 1 FHD") &&
                listOf("Morning Kick-off", "Harbour City v Millbrook", "Tennis Highlights").any(ComposeTree::has)
        }
    }
}
