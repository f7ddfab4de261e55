package com.jalranor.powtv_mobile.tv

import android.content.Context
import android.content.pm.PackageManager
import android.view.KeyEvent
import androidx.activity.compose.setContent
import com.jalranor.powtv_mobile.tv.ComposeTree.click
import com.jalranor.powtv_mobile.tv.ComposeTree.has
import com.jalranor.powtv_mobile.tv.ComposeTree.isSelected
import com.jalranor.powtv_mobile.tv.ComposeTree.key
import com.jalranor.powtv_mobile.tv.ComposeTree.type
import com.jalranor.powtv_mobile.tv.ComposeTree.waitFor
import com.jalranor.powtv_mobile.tv.ui.screens.license.TvAuthErrorScreen
import com.jalranor.powtv_mobile.tv.ui.screens.login.TvLoginScreen
import com.jalranor.powtv_mobile.tv.ui.screens.main.TvMainScreen
import com.jalranor.powtv_mobile.tv.ui.screens.profile.TvWhoIsWatchingScreen
import com.jalranor.powtv_mobile.tv.ui.theme.TvTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
 * The TV app's start through the real [TvApplication], [MainActivity], screens and view models,
 * against the stand-in server (whose licence check always refuses). The screens behind the licence
 * gate are shown in the same activity (its Hilt view models) by setting them as its content.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = TV_QUALIFIERS)
class TvStartTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startStubServer() {
            TvStubServer.server
        }
    }

    @Before
    fun setUp() {
        // Frames only as the looper's clock moves on: the playlist loading screen's endless animation would
        // otherwise ask for frame after frame at one instant, and the looper would never get past it.
        ShadowChoreographer.setPaused(true)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        // Each test is a new device for the stand-in server, which gives a device its key only once.
        val mac = List(6) { "%02X".format(Random.nextInt(256)) }.joinToString(":")
        app.getSharedPreferences("device_prefs", Context.MODE_PRIVATE).edit()
            .putString("mac_address", mac).putString("virtual_mac_address", mac).commit()
    }

    /** Launches the TV activity; the splash decides, and the refused licence leads to the expired screen. */
    private fun launch(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ComposeTree.activity = activity
        waitFor("the expired-licence screen") { has("Activation required") }
        return activity
    }

    @Test
    fun launchEndsOnTheExpiredLicenceScreenWhenTheLicenceIsRefused() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ComposeTree.settle(50)
        // The splash shows first, while it decides where to go.
        assertTrue("splash first: ${ComposeTree.texts()}", has("powtv"))
        waitFor("the expired-licence screen") { has("Activation required") }
        assertTrue(has("This device is not activated."))
        assertTrue(has("License : expired"))
        assertFalse(has("Who's watching"))
        // Checking again keeps the refused licence: the screen stays.
        click("Check status")
        ComposeTree.settle(3_000)
        assertTrue(has("Activation required"))
        assertTrue(activity.application is TvApplication)
    }

    @Test
    fun mainScreenShowsItsSidebarAndMovesBetweenSectionsWithTheDpad() {
        val activity = launch()
        activity.setContent {
            TvTheme {
                TvMainScreen(
                    onLogout = {}, onNavigateToEditProfile = {}, onManageProfiles = {}, onPlayChannel = {},
                    onPlayMovie = { _, _ -> }, onPlaySeries = { _, _, _, _ -> }, onOpenMovie = {}, onOpenSeries = {},
                )
            }
        }
        waitFor("the sidebar tabs") { has("Home") && has("Live TV") && has("Movies") && has("Settings") }
        waitFor("Home selected") { isSelected("Home") }
        // Into the sidebar, down one tab from Home and OK: Live TV becomes the section shown.
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT)
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals(listOf("Live TV"), ComposeTree.focused())
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        waitFor("Live TV selected") { isSelected("Live TV") }
        assertFalse(isSelected("Home"))
        // Back up to Home and OK: Home again.
        key(activity, KeyEvent.KEYCODE_DPAD_UP)
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        waitFor("Home selected again") { isSelected("Home") }
        assertFalse(isSelected("Live TV"))
    }

    @Test
    fun loginAddsAPlaylistByHandAndOpensIt() {
        val activity = launch()
        var loggedIn = false
        activity.setContent { TvTheme { TvLoginScreen(onLoginSuccess = { loggedIn = true }) } }
        waitFor("the login screen") { has("My playlists") && has("Add a playlist") }
        click("Add a playlist")
        type("Playlist name", "Stand-in TV")
        type("Server URL", TvStubServer.xtreamUrl)
        type("Username", "demo")
        type("Password", "demo")
        click("Add")
        waitFor("the added playlist in the list") { has("Stand-in TV") && !has("Server URL") }
        click("Stand-in TV")
        waitFor("the playlist to load", 180_000) { loggedIn }
    }

    @Test
    fun pinPadRefusesAWrongPin() {
        val activity = launch()
        activity.setContent { TvTheme { TvWhoIsWatchingScreen(onProfileSelected = {}, onLogout = {}) } }
        waitFor("who's watching") { has("Who's watching") }
        // A new profile with the PIN 1234.
        click("Add")
        type("Name", "Kid")
        click("Set a PIN")
        type("New PIN (4 digits)", "1234")
        click("Save")
        waitFor("the new profile") { has("Kid") && !has("New profile") }
        click("Kid")
        waitFor("the PIN pad") { has("Enter the PIN for Kid") }
        // 1, 1, 1, 1 on the remote's digits, then OK (the cursor is on the pad's OK once four digits are in).
        repeat(4) { key(activity, KeyEvent.KEYCODE_1) }
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        waitFor("the refusal") { has("Wrong PIN") }
        assertTrue("the pad stays open", has("Enter the PIN for Kid"))
    }

    @Test
    fun newDeviceKeyIsSentToTheLicenceCheck() {
        val activity = launch()
        activity.setContent { TvTheme { TvAuthErrorScreen(onSuccess = {}) } }
        waitFor("the new-key screen") { has("Enter the new security key") }
        val prefs = activity.getSharedPreferences("device_prefs", Context.MODE_PRIVATE)
        assertEquals("expired", prefs.getString("status", null))
        // A key the licence server does not know (typed in lower case, shown and sent in upper
        // case): the check with it is refused (401), so the device falls to auth_error.
        type("", "abcd1234")
        assertTrue(has("ABCD1234"))
        click("Confirm")
        waitFor("the new key checked and refused") { prefs.getString("status", null) == "auth_error" }
        assertTrue(has("Enter the new security key"))
    }
}
