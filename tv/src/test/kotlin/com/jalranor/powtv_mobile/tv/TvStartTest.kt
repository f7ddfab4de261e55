package com.jalranor.powtv_mobile.tv

import android.view.KeyEvent
import com.jalranor.powtv_mobile.AppStart
import com.jalranor.powtv_mobile.AppTest
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.ComposeTree.click
import com.jalranor.powtv_mobile.ComposeTree.cursorOn
import com.jalranor.powtv_mobile.ComposeTree.focused
import com.jalranor.powtv_mobile.ComposeTree.has
import com.jalranor.powtv_mobile.ComposeTree.isSelected
import com.jalranor.powtv_mobile.ComposeTree.press
import com.jalranor.powtv_mobile.ComposeTree.settle
import com.jalranor.powtv_mobile.ComposeTree.type
import com.jalranor.powtv_mobile.ComposeTree.waitFor
import com.jalranor.powtv_mobile.start.StartHarness
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.util.AppLanguages
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The TV app's start through the real [TvApplication], [MainActivity], its Dagger graph and
 * TvAppNavigation, against the stand-in server (whose licence check always refuses): the screens
 * behind the licence gate are reached through the app's navigation.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV_QUALIFIERS)
class TvStartTest : AppTest() {

    private fun route(activity: MainActivity) = AppStart.route(activity)

    @Test
    fun launchEndsOnTheExpiredLicenceScreenWhenTheLicenceIsRefused() {
        val activity = AppStart.start(MainActivity::class.java)
        settle(50)
        // The splash shows first, while it decides where to go.
        assertTrue("splash first: ${ComposeTree.texts()}", has("powtv"))
        waitFor("the expired-licence screen") { has("Activation required") }
        assertTrue(has("This device is not activated."))
        assertTrue(has("License : expired"))
        assertFalse(has("Who's watching"))
        // Checking again keeps the refused licence: the screen stays.
        click("Check status")
        settle(3_000)
        assertTrue(has("Activation required"))
    }

    /** The routes the app shows over [millis] of its clock, each once in a row. */
    private fun routesOver(harness: StartHarness, millis: Long): List<String> {
        val seen = mutableListOf<String>()
        repeat((millis / 200).toInt()) { harness.run(200); harness.route()?.let { if (seen.lastOrNull() != it) seen += it } }
        return seen
    }

    // The device has run the app (its licence verdict is recent), and now holds a key the licence server refuses
    // (as after a key change on the account's page). Opened again, the app asks for the key on its new-key screen,
    // which stays; too short a key is refused; the device's own key takes the app through the splash to the expired
    // screen, which shows it and stays.
    @Test
    fun aRefusedDeviceKeyIsAskedForOnTheNewKeyScreenAndTheRightOneLeadsOn() {
        val first = AppStart.launch(MainActivity::class.java)
        val device = first.getSharedPreferences("device_prefs", 0)
        val issued = device.getString("device_key", null)!!
        AppStart.controller(first).pause().stop().destroy()
        device.edit().putString("device_key", "CHANGED1").commit()
        val harness = StartHarness(AppStart.start(MainActivity::class.java))

        assertEquals(listOf("splash", Screen.AuthError.route), routesOver(harness, 20_000))
        assertTrue(has("The security key of this device has changed."))
        for (key in listOf("", "ABCDE")) {
            type("", key)
            click("Confirm")
            assertEquals(listOf(Screen.AuthError.route), routesOver(harness, 2_000))
            assertNull(device.getString("device_key", null))
        }

        type("", issued)
        click("Confirm")
        assertEquals(listOf("splash", "expired"), routesOver(harness, 20_000).dropWhile { it == Screen.AuthError.route })
        assertTrue(has("Device key : $issued") && has("License : expired"))
    }

    // The language picked on the language screen becomes the app's.
    @Test
    fun theLanguagePickedBecomesTheAppsLanguage() {
        val activity = AppStart.launch(MainActivity::class.java)
        AppStart.open(activity, Screen.LanguageSelect.route)
        waitFor("the language picker") { has("English") && has("Continue") }
        click("English")
        click("Français")
        assertTrue(has("Français") && !has("English"))
        click("Continue", settleMillis = 0)
        AppStart.awaitStored(activity, "language_chosen")
        waitFor("the language applied, and the splash on to the licence gate") { AppLanguages.currentTag() == "fr" && route(activity) == "expired" }
    }

    @After
    fun systemLanguage() = AppLanguages.apply("")

    @Test
    fun mainScreenShowsItsSidebarAndMovesBetweenSectionsWithTheDpad() {
        val activity = AppStart.launch(MainActivity::class.java)
        AppStart.choosePlaylist(activity)
        AppStart.open(activity, Screen.Main.route)
        waitFor("the sidebar tabs") { has("Home") && has("Live TV") && has("Movies") && has("Settings") }
        // Once the home rows are in, the app is ready (its boot splash gone): the focus is no longer moved for it.
        waitFor("Home selected, its rows shown") { isSelected("Home") && has("The Gardens of Mars") }
        settle(1_000)
        // In the sidebar, down one tab from Home and OK: Live TV becomes the section shown.
        ComposeTree.focus("Home")
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals(listOf("Live TV"), focused())
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        waitFor("Live TV selected") { isSelected("Live TV") }
        assertFalse(isSelected("Home"))
        // Back up to Home and OK: Home again.
        press(KeyEvent.KEYCODE_DPAD_UP)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        waitFor("Home selected again") { isSelected("Home") }
        assertFalse(isSelected("Live TV"))
    }

    // A playlist added by hand on the login screen is loaded, and the app goes on to who's watching.
    @Test
    fun loginAddsAPlaylistByHandAndOpensIt() {
        val activity = AppStart.launch(MainActivity::class.java)
        AppStart.open(activity, Screen.Login.route)
        waitFor("the login screen") { has("My playlists") && has("Add a playlist") }
        click("Add a playlist")
        type("Playlist name", "Stand-in TV")
        type("Server URL", AppStart.xtream)
        type("Username", "demo")
        type("Password", "demo")
        click("Add")
        waitFor("the added playlist in the list") { has("Stand-in TV") && !has("Server URL") }
        click("Stand-in TV")
        waitFor("the playlist loaded and who's watching", 180_000) { route(activity) == Screen.WhoIsWatching.route }
    }

    // The PIN pad refuses a wrong PIN and lets the right one in.
    @Test
    fun pinPadRefusesAWrongPinAndAcceptsTheRightOne() {
        val activity = AppStart.launch(MainActivity::class.java)
        AppStart.choosePlaylist(activity)
        AppStart.open(activity, Screen.WhoIsWatching.route)
        waitFor("who's watching") { has("Who's watching") }
        // A new profile with the PIN 1234.
        click("Add")
        type("Name", "Kid")
        click("Set a PIN")
        type("New PIN (4 digits)", "1234")
        click("Save")
        // The new profile is the one watching now; back to who's watching, it asks for its PIN.
        waitFor("the main screen") { route(activity) == Screen.Main.route }
        AppStart.open(activity, Screen.WhoIsWatching.route)
        waitFor("the new profile") { has("Kid") }
        click("Kid")
        waitFor("the PIN pad") { has("Enter the PIN for Kid") }
        // Digits on the remote, then OK (the cursor is on the pad's OK once four digits are in).
        cursorOn("Enter the PIN for Kid")
        repeat(4) { press(KeyEvent.KEYCODE_1) }
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        waitFor("the refusal") { has("Wrong PIN") }
        assertTrue("the pad stays open", has("Enter the PIN for Kid"))
        listOf(KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4).forEach(::press)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        waitFor("the main screen") { route(activity) == Screen.Main.route }
    }
}
