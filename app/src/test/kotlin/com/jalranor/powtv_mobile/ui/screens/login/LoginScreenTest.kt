package com.jalranor.powtv_mobile.ui.screens.login

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import com.jalranor.powtv_mobile.AppStart
import com.jalranor.powtv_mobile.AppTest
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.MainActivity
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.ui.navigation.Screen
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The login screen as the app shows it behind its licence gate, over the stand-in: its backend
 * functions keep the device's playlists, and it is the Xtream server typed in (account demo / demo).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class LoginScreenTest : AppTest() {
    private val xtream = AppStart.xtream

    @After
    fun promptPanel() = AppStart.standIn().delayXtream("get_series", 0)

    /** The cards of the device's cloud playlists on screen (their URLs). */
    private fun cards() = ComposeTree.texts().filter { it.startsWith(xtream) }

    // An Xtream account typed in the add-playlist sheet is kept on the device's account; its card then
    // loads it: imported, active, and the app goes on to the main screen. The panel's series list comes late,
    // so the background import reports after the login ended, while the user has left the app (its screen
    // composes nothing): back in the app, the login has still ended (LoginViewModel keeps Success).
    @Test
    fun anXtreamAccountAddedFromTheSheetIsImportedAndActive() {
        val activity = AppStart.launch(MainActivity::class.java)
        AppStart.open(activity, Screen.Login.route)
        ComposeTree.waitFor("the login screen") { ComposeTree.has("Add a playlist") }
        ComposeTree.click("Add a playlist")
        ComposeTree.click("XTREAM")
        ComposeTree.type("Playlist name", "Demo TV")
        ComposeTree.type("Server URL", "$xtream/")
        ComposeTree.type("Username", "demo")
        ComposeTree.type("Password", "demo")
        ComposeTree.click("Add")

        val session = AppStart.graph(activity).sessionRepository()
        ComposeTree.waitFor("the new playlist's card") { ComposeTree.has("Demo TV") && cards() == listOf(xtream) }
        ComposeTree.waitFor("its profile on the device") { runBlocking { session.profiles.first() }.isNotEmpty() }
        val playlists = AppStart.graph(activity).playlistRepository()
        AppStart.standIn().delayXtream("get_series", 4_000)
        ComposeTree.click("Demo TV", settleMillis = 0)
        val app = AppStart.controller(activity)
        app.pause().stop()
        // Away, the app's window gets no frame: the main looper runs what is due, its clock held still.
        val end = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < end && !runBlocking {
                val id = session.activeProfile.first()?.id
                id != null && !playlists.isImporting.value && playlists.getItemsLimited(StreamType.SERIES, "All", 1, id).isNotEmpty()
            }) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        app.start().resume()
        ComposeTree.waitFor("the main route", 60_000) { AppStart.route(activity) == Screen.Main.route }

        val active = runBlocking { session.activeProfile.first() }!!
        assertEquals(listOf("Demo TV", xtream, "demo"), listOf(active.name, active.xtreamBaseUrl, active.xtreamUsername))
        runBlocking { playlists.attendreImportDeFond(active.id) }
        // Its live channels, films and series, each under its category.
        assertEquals(
            listOf("FR | Infos", "EN | Movies", "EN | Series"),
            listOf("FR: Stub Info HD", "The Lighthouse Keeper", "Harbour Lights").map { AppStart.item(activity, it, active.id).groupTitle },
        )
    }

    // The device-code tab shows the device and the playlists its account put on it; one deleted leaves the
    // account and the device.
    @Test
    fun aCloudPlaylistOfTheDeviceIsShownAndDeleted() {
        val activity = AppStart.launch(MainActivity::class.java)
        AppStart.toStandIn(activity, "functions/v1/add-playlist", "playlist_name" to "Living room", "playlist_type" to "xtream",
            "url" to xtream, "username" to "demo", "password" to "demo")
        AppStart.open(activity, Screen.Login.route)

        val mac = activity.getSharedPreferences("device_prefs", 0).getString("mac_address", null)!!
        ComposeTree.waitFor("the device and its playlist") { ComposeTree.has(mac) && ComposeTree.has("Living room") }
        val session = AppStart.graph(activity).sessionRepository()
        ComposeTree.waitFor("the playlist's profile on the device") {
            runBlocking { session.profiles.first() }.any { it.remotePlaylistId != null }
        }
        clickDelete()
        ComposeTree.waitFor("the card gone") { !ComposeTree.has("Living room") }
        assertFalse(AppStart.toStandIn(activity, "functions/v1/device-playlists").toString().contains("Living room"))
        assertTrue(runBlocking { session.profiles.first() }.isEmpty())
    }

    // The legal links at the end of the login list open their pages.
    @Test
    fun theLegalLinksOpenTheirPages() {
        val activity = AppStart.launch(MainActivity::class.java)
        AppStart.open(activity, Screen.Login.route)
        ComposeTree.waitFor("the legal links") { ComposeTree.has("Privacy policy") && ComposeTree.has("Terms of use") }
        val opened = listOf("Privacy policy", "Terms of use").map { link ->
            ComposeTree.click(link)
            shadowOf(activity).nextStartedActivity.let { listOf(it.action, it.dataString) }
        }
        assertEquals(
            listOf(listOf(Intent.ACTION_VIEW, "https://media.example/privacy"), listOf(Intent.ACTION_VIEW, "https://media.example/terms")),
            opened,
        )
    }

    /** The delete circle of the only card: the clickable beside its arrow, after the card's own. */
    private fun clickDelete() {
        val card = ComposeTree.find("Living room").let { generateSequence(it) { n -> n.parent } }
            .first { it.config.contains(SemanticsActions.OnClick) }
        val delete = card.children.last { it.config.contains(SemanticsActions.OnClick) }
        delete.config[SemanticsActions.OnClick].action!!.invoke()
        ComposeTree.settle(500)
    }
}
