/*
 * Drives the playlist chooser under Robolectric on a 411 by 891 dp screen. Two Xtream profiles are
 * written straight into the session repository with p1 active, the ProfileSelection route is
 * opened, and "Home" (p2) is tapped. The test then checks, in this order, that the app reaches the
 * main route, that p2 is now the active profile id, and, once p2's background import has finished,
 * that every StreamType holds at least one item.
 */
package com.jalranor.powtv_mobile.ui.screens.profile

import com.jalranor.powtv_mobile.AppStart
import com.jalranor.powtv_mobile.AppTest
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.MainActivity
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.session.LoginType
import com.jalranor.powtv_mobile.ui.navigation.Screen
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ProfileSelectionScreenTest : AppTest() {

    // A playlist chosen whose content isn't on the device yet is imported (the stand-in's Xtream
    // account demo / demo), made active, and the app goes on to the main screen.
    @Test
    fun aChosenPlaylistIsImportedAndMadeActive() {
        val activity = AppStart.launch(MainActivity::class.java)
        val graph = AppStart.graph(activity)
        runBlocking {
            // p1 points at a loopback address instead of AppStart.xtream, so only choosing p2 can
            // import anything.
            graph.sessionRepository().addProfile(Profile(id = "p1", name = "Office", color = 0, loginType = LoginType.XTREAM,
                xtreamBaseUrl = "http://127.0.0.1:9/", xtreamUsername = "x", xtreamPassword = "x"))
            graph.sessionRepository().addProfile(Profile(id = "p2", name = "Home", color = 0, loginType = LoginType.XTREAM,
                xtreamBaseUrl = AppStart.xtream, xtreamUsername = "demo", xtreamPassword = "demo"))
            graph.sessionRepository().setActiveProfile("p1")
        }
        AppStart.open(activity, Screen.ProfileSelection.route)
        ComposeTree.waitFor("the playlists") { ComposeTree.has("Choose a playlist") && ComposeTree.has("Office") && ComposeTree.has("Home") }

        ComposeTree.click("Home")
        // The chooser's import runs before the main route shows, so this wait allows up to 60 000
        // ms.
        ComposeTree.waitFor("the main route", 60_000) { AppStart.route(activity) == Screen.Main.route }
        assertEquals("p2", runBlocking { graph.sessionRepository().activeProfileId.first() })
        // Items are read only after this wait, so a type still being imported cannot come back
        // empty.
        runBlocking { graph.playlistRepository().attendreImportDeFond("p2") }
        // Asks each type for at most one item of "All" in p2; if one type is empty, the filtered
        // list is shorter than StreamType.entries and the assertion below fails.
        val imported = StreamType.entries.filter { runBlocking { graph.playlistRepository().getItemsLimited(it, "All", 1, "p2") }.isNotEmpty() }
        assertEquals(StreamType.entries, imported)
    }
}
