package com.jalranor.powtv_mobile.tv

import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.compose.rememberNavController
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository
import com.jalranor.powtv_mobile.data.repository.PlaylistSyncWorker
import com.jalranor.powtv_mobile.data.session.LoginType
import com.jalranor.powtv_mobile.tv.ComposeTree.has
import com.jalranor.powtv_mobile.tv.ComposeTree.waitFor
import com.jalranor.powtv_mobile.tv.ui.navigation.TvAppNavigation
import com.jalranor.powtv_mobile.tv.ui.theme.TvTheme
import com.jalranor.powtv_mobile.ui.navigation.Screen
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import kotlin.random.Random

/**
 * Job T9 behind the licence gate: the TV app logged in to the stand-in's demo account, its navigation
 * taken to the main route, the Movies and Series sections of the sidebar.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = TV_QUALIFIERS)
class TvCatalogueTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startStubServer() {
            TvStubServer.server
        }
    }

    @Before
    fun setUp() {
        ShadowChoreographer.setPaused(true)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        val mac = List(6) { "%02X".format(Random.nextInt(256)) }.joinToString(":")
        app.getSharedPreferences("device_prefs", Context.MODE_PRIVATE).edit()
            .putString("mac_address", mac).putString("virtual_mac_address", mac).commit()
    }

    /** Past the refused licence, the demo playlist imported ([before] runs on its repository), the main route shown. */
    private fun mainRoute(before: suspend (PlaylistRepository) -> Unit = {}) {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ComposeTree.activity = activity
        waitFor("the expired-licence screen") { has("Activation required") }
        val graph = EntryPointAccessors.fromApplication(activity.applicationContext, PlaylistSyncWorker.PlaylistSyncEntryPoint::class.java)
        runBlocking {
            graph.playlistRepository().loginXtream("${TvStubServer.xtreamUrl}/", "demo", "demo", "tv1").getOrThrow()
            graph.sessionRepository().addProfile(
                Profile(id = "tv1", name = "Demo", color = 0, loginType = LoginType.XTREAM,
                    xtreamBaseUrl = TvStubServer.xtreamUrl, xtreamUsername = "demo", xtreamPassword = "demo")
            )
            graph.playlistRepository().attendreImportDeFond("tv1")
            before(graph.playlistRepository())
        }
        activity.setContent {
            TvTheme {
                val navController = rememberNavController()
                TvAppNavigation(null, false, {}, {}, navController)
                LaunchedEffect(Unit) {
                    navController.navigate(Screen.Main.route) { popUpTo(Screen.Splash.route) { inclusive = true } }
                }
            }
        }
        waitFor("the sidebar") { has("Movies") && has("Series") }
    }

    /** The Series section shows the posters of its series on arrival, without a category picked. */
    @Test
    fun seriesSectionShowsItsPosters() {
        mainRoute()
        ComposeTree.click("Series")
        waitFor("the series posters") { has("EN | Series") && has("Harbour Lights") && has("Les Veilleurs") }
    }

    /** Movies → Favorites lists the favourite films, not the favourite channels. */
    @Test
    fun moviesFavoritesListOnlyFilms() {
        mainRoute { playlists ->
            playlists.setFavorite(playlists.getItems(StreamType.MOVIE, "All", "tv1").first { it.name.startsWith("Midnight Orchard") }.localId, true)
            playlists.setFavorite(playlists.getLiveChannelsPage("tv1", emptySet(), 0, 10).first { it.name == "UK: Stub Sports 2" }.localId, true)
        }
        ComposeTree.click("Movies")
        waitFor("the movie categories") { has("Favorites") && has("EN | Movies") }
        ComposeTree.click("Favorites")
        waitFor("the favourite film") { has("Midnight Orchard") && !has("Le Dernier Train") }
        assertFalse(has("UK: Stub Sports 2"))
    }
}
