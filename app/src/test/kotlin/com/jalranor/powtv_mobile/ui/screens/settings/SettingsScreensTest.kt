/*
 * UI tests for the settings routes, run under Robolectric against MainActivity. Most tests go
 * through at(), which launches the app, has AppStart choose the playlist and opens a route.
 * Assertions read values back through the activity's SettingsRepository via setting(), or through
 * the session repository, polling with ComposeTree.waitFor until they match. toggleBeside finds a
 * switch by climbing from a text to the nearest ancestor that holds one, and promptPanel runs
 * after each test to reset the delay that one test puts on get_live_streams.
 */
package com.jalranor.powtv_mobile.ui.screens.settings

import android.os.Environment
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.jalranor.powtv_mobile.AppStart
import com.jalranor.powtv_mobile.AppTest
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.MainActivity
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.screenViewModel
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.viewmodel.SettingsViewModel
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The settings routes behind the licence gate, over the stand-in's playlist (its Xtream account, Trakt, OpenSubtitles). */
@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest : AppTest() {

    /** The app behind its gate, the stand-in's playlist chosen, at [route]. */
    private fun at(route: String): MainActivity {
        val activity = AppStart.launch(MainActivity::class.java)
        AppStart.choosePlaylist(activity)
        AppStart.open(activity, route)
        return activity
    }

    /**
     * Runs a suspend read on the activity's settingsRepository and blocks until it returns, so the
     * waitFor lambdas can compare plain values.
     */
    private fun <T> MainActivity.setting(read: suspend com.jalranor.powtv_mobile.data.settings.SettingsRepository.() -> T): T =
        runBlocking { settingsRepository.read() }

    /**
     * Sets the get_live_streams delay back to 0 after every test, so the 3 000 ms set in the
     * playlist test is cleared before the next one.
     */
    @After
    fun promptPanel() = AppStart.standIn().delayXtream("get_live_streams", 0)

    /** Flips the switch in the row that shows [text]. */
    private fun toggleBeside(text: String) {
        var row: SemanticsNode? = ComposeTree.find(text)
        // Returns the node itself when it has a ToggleableState, followed by every such
        // descendant, depth first, so first() is the topmost switch.
        fun SemanticsNode.switches(): List<SemanticsNode> =
            (if (config.getOrNull(SemanticsProperties.ToggleableState) != null) listOf(this) else emptyList()) + children.flatMap { it.switches() }
        // Climbs parents until one contains a switch; if no ancestor has one, row ends null and
        // the next line throws.
        while (row != null && row.switches().isEmpty()) row = row.parent
        val switch = row?.switches()?.first() ?: throw AssertionError("No switch beside \"$text\"")
        // Invokes the switch's OnClick semantics action directly instead of tapping it;
        // settle(500) then gives the change time to show.
        switch.config[SemanticsActions.OnClick].action!!()
        ComposeTree.settle(500)
    }

    // Network, account and app settings, the device's own details, and Trakt connected by its device code.
    @Test
    fun settingsStoreWhatIsPickedAndTraktConnectsByItsDeviceCode() {
        val activity = at(Screen.Settings.route)
        ComposeTree.waitFor("the settings") { ComposeTree.has("Start page") }
        // Under Robolectric the device model reads "robolectric".
        assertTrue(ComposeTree.has("robolectric")) // About: the device model
        ComposeTree.click("Trakt")
        val settings = activity.screenViewModel<SettingsViewModel>()
        ComposeTree.waitFor("the Trakt account connected (the stand-in approves the code at once)") { settings.traktUser.value != null }

        // Each pair opens a picker and chooses an option; the stored value is then polled until it
        // reads "movies" or "Cloudflare".
        ComposeTree.click("Start page"); ComposeTree.click("Movies")
        ComposeTree.waitFor("start page movies") { activity.setting { defaultLaunchPage.first() } == "movies" }
        ComposeTree.click("DNS server"); ComposeTree.click("Cloudflare (1.1.1.1)")
        ComposeTree.waitFor("Cloudflare resolver") { activity.setting { dnsServer().first() } == "Cloudflare" }
        // The starting value is read first, so the check holds whichever way the switch starts.
        val pip = activity.setting { pipEnabled().first() }
        ComposeTree.click("Picture-in-picture when leaving the app")
        ComposeTree.waitFor("PiP switched") { activity.setting { pipEnabled().first() } != pip }

        ComposeTree.click("Detect my playlists")
        ComposeTree.waitFor("the login route") { AppStart.route(activity) == Screen.Login.route }
    }

    // The recordings list of the settings, and deleting one after a confirmation.
    @Test
    fun recordingsAreListedByChannelAndOneIsDeletedAfterConfirming() {
        val activity = AppStart.launch(MainActivity::class.java)
        // Writes two .ts files of 2048 and 1024 bytes into Movies/Recordings of the app's external
        // files dir; both names start with News24, which the screen shows as the channel.
        val dir = File(activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "Recordings").apply { mkdirs() }
        val older = File(dir, "News24_20260101_2030.ts").apply { writeBytes(ByteArray(2048)) }
        val newer = File(dir, "News24_20260102_2030.ts").apply { writeBytes(ByteArray(1024)) }
        AppStart.open(activity, Screen.Settings.route)

        ComposeTree.click("My recordings")
        ComposeTree.waitFor("the recordings") { ComposeTree.has("News24") && ComposeTree.has(older.nameWithoutExtension) && ComposeTree.has(newer.nameWithoutExtension) }
        // Because the newer recording is listed first, this icon targets newer.
        ComposeTree.tapIcon("Delete") // the newest comes first
        // The dialog adds a second "Delete" text, so two or more means it is up.
        ComposeTree.waitFor("the confirmation") { ComposeTree.texts().count { it == "Delete" } >= 2 }
        ComposeTree.click("Delete")
        // The file on disk must be gone, not only its row.
        ComposeTree.waitFor("one recording left") { !newer.exists() && !ComposeTree.has(newer.nameWithoutExtension) }
        assertTrue(older.exists() && ComposeTree.has(older.nameWithoutExtension))
    }

    // A playlist's details, opened by its settings row's edit action (with the Xtream account's expiry), its sections, refresh and delete.
    @Test
    fun editPlaylistShowsTheAccountTogglesASectionRefreshesAndDeletes() {
        val activity = at(Screen.Settings.route)
        ComposeTree.waitFor("the playlist's row") { ComposeTree.icons("Edit playlist").isNotEmpty() }
        ComposeTree.tapIcon("Edit playlist")
        // The edit route carries the playlist id as its "id" argument; demo1 is the playlist
        // AppStart.choosePlaylist picks.
        ComposeTree.waitFor("its edit route") { AppStart.navController(activity)!!.currentBackStackEntry?.arguments?.getString("id") == "demo1" }
        assertEquals(Screen.EditPlaylist.route, AppStart.route(activity))
        val session = AppStart.graph(activity).sessionRepository()
        // The account's expiry is expected 365 days from today and is matched by year only.
        val expiry = java.time.LocalDate.now().plusDays(365).year.toString()
        ComposeTree.waitFor("the account's expiry") { ComposeTree.has("Demo") && ComposeTree.has(expiry) }
        toggleBeside("Movies")
        ComposeTree.waitFor("movies hidden") { runBlocking { session.profiles.first().single().showVod } == false }
        // Kept so the wait below can tell that a refresh wrote a newer lastUpdate.
        val updated = runBlocking { session.profiles.first().single().lastUpdate }
        // The panel's channels come late: movies are shown again while the refresh runs, and stay shown after it.
        AppStart.standIn().delayXtream("get_live_streams", 3_000)
        ComposeTree.click("Refresh now")
        toggleBeside("Movies")
        // A newer lastUpdate marks the refresh as done; only after it is showVod checked.
        ComposeTree.waitFor("the refresh") { runBlocking { session.profiles.first().single().lastUpdate } > updated }
        assertTrue("movies shown again", runBlocking { session.profiles.first().single().showVod })

        ComposeTree.tapIcon("Delete")
        ComposeTree.click("Delete")
        ComposeTree.waitFor("the splash after deleting, and the licence gate") { AppStart.route(activity) == Screen.Expired.route }
        // With its only playlist deleted, the session holds no profiles at all.
        assertTrue(runBlocking { session.profiles.first() }.isEmpty())
    }

    // The profile form saves a new name.
    @Test
    fun profileInfoSavesTheName() {
        val activity = at(Screen.ProfileEditInfo.createRoute("demo1"))
        ComposeTree.waitFor("the form") { ComposeTree.has("Profile name") }
        ComposeTree.type("Profile name", "Home IPTV")
        ComposeTree.click("Save")
        val session = AppStart.graph(activity).sessionRepository()
        ComposeTree.waitFor("the new name") { runBlocking { session.profiles.first().single().name } == "Home IPTV" }
    }

    // Hiding, showing again and saving the order of a playlist's live categories.
    @Test
    fun categoryVisibilityHidesShowsAndSavesTheOrder() {
        val activity = at(Screen.CategoryVisibility.createRoute("demo1", "LIVE"))
        // Reads the hidden live category names stored for demo1.
        fun hidden() = activity.setting { hiddenCategories(StreamType.LIVE, "demo1").first() }
        ComposeTree.waitFor("the categories") { ComposeTree.has("Live TV categories") && ComposeTree.has("EN | Sports") }
        toggleBeside("EN | Sports")
        ComposeTree.waitFor("EN | Sports hidden") { hidden() == setOf("EN | Sports") }
        ComposeTree.click("Show all")
        ComposeTree.waitFor("all shown") { hidden().isEmpty() }
        ComposeTree.click("Hide all")
        // The list has two categories, so Hide all stores both names.
        ComposeTree.waitFor("all hidden") { hidden().size == 2 }
        ComposeTree.tapIcon("Save")
        // Save stores the order shown, EN | Sports before FR | Infos, and then leaves the screen.
        ComposeTree.waitFor("the order shown") { activity.setting { categoryOrder(StreamType.LIVE, "demo1").first() } == listOf("EN | Sports", "FR | Infos") }
        ComposeTree.waitFor("the screen to leave") { AppStart.route(activity) != Screen.CategoryVisibility.route }
    }
}
