package com.jalranor.powtv_mobile.tv

import android.view.KeyEvent
import androidx.lifecycle.ViewModelProvider
import com.jalranor.powtv_mobile.AppStart
import com.jalranor.powtv_mobile.AppTest
import com.jalranor.powtv_mobile.ComposeTree.click
import com.jalranor.powtv_mobile.ComposeTree.cursorOn
import com.jalranor.powtv_mobile.ComposeTree.has
import com.jalranor.powtv_mobile.ComposeTree.press
import com.jalranor.powtv_mobile.ComposeTree.type
import com.jalranor.powtv_mobile.ComposeTree.waitFor
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.session.LoginType
import com.jalranor.powtv_mobile.screenViewModel
import com.jalranor.powtv_mobile.tv.ui.components.DiceBear
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.viewmodel.AuthViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.PairingViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.WhoIsWatchingViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The TV app's account, profiles and playlists behind its licence gate, over the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV_QUALIFIERS)
class TvAccountTest : AppTest() {

    // The pairing code shown on the login screen, approved by the account's owner, signs the TV in.
    @Test
    fun thePairingCodeApprovedByTheOwnerSignsTheTvIn() {
        val activity = AppStart.launch(MainActivity::class.java)
        AppStart.toStandIn(activity, "auth/v1/signup", "email" to "owner@stand.in", "password" to "secret1")
        AppStart.open(activity, Screen.Login.route)
        val pairing = activity.screenViewModel<PairingViewModel>()
        waitFor("the pairing code") { pairing.state.value is PairingViewModel.State.Waiting }
        val code = (pairing.state.value as PairingViewModel.State.Waiting).code
        waitFor("the code on screen") { has(code) }

        val approve = Request.Builder().url(AppStart.standIn().baseUrl() + "stub/pair/approve")
            .post("""{"device_code":"$code","email":"owner@stand.in","password":"secret1"}""".toRequestBody("application/json".toMediaType())).build()
        OkHttpClient().newCall(approve).execute().use { check(it.isSuccessful) }
        waitFor("the pairing approved") { pairing.state.value == PairingViewModel.State.Approved }
        assertEquals("owner@stand.in", ViewModelProvider(activity)[AuthViewModel::class.java].currentUser.value?.email)
    }

    // The profile editor creates a profile, renames it and deletes it.
    @Test
    fun theProfileEditorCreatesRenamesAndDeletesAProfile() {
        val activity = AppStart.launch(MainActivity::class.java)
        AppStart.choosePlaylist(activity)
        AppStart.open(activity, Screen.WhoIsWatching.route)
        waitFor("who's watching") { has("Who's watching") }
        // With the remote: Right from the first tile to Add, OK; the editor takes the cursor, the tiles under it none.
        cursorOn("Profil")
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        cursorOn("Add")
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        cursorOn("Name")
        type("Name", "Kid")
        // Down to the first avatar, Right twice, OK picks the third; Down past the grid to "Set a PIN", OK opens the
        // PIN field under it; Down to the field, digits typed, Down to "Save".
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        repeat(2) { press(KeyEvent.KEYCODE_DPAD_RIGHT) }
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        repeat(2) { press(KeyEvent.KEYCODE_DPAD_DOWN) }
        cursorOn("Set a PIN")
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        cursorOn("New PIN")
        type("New PIN", "2580")
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        cursorOn("Save")
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        // The new profile is the one watching now.
        waitFor("the main screen") { AppStart.route(activity) == Screen.Main.route }
        AppStart.open(activity, Screen.WhoIsWatching.route)
        val profiles = activity.screenViewModel<WhoIsWatchingViewModel>()
        waitFor("the new profile") { has("Kid") }
        val kid = profiles.profiles.value.single { it.name == "Kid" }
        assertEquals("adventurer", DiceBear.styleOf(kid.avatarKey))
        assertTrue(kid.hasPin)

        // In the managing mode, a profile chosen opens its editor, once its PIN is in; renamed, its PIN removed.
        click("Manage profiles")
        click("Kid")
        waitFor("the PIN pad") { has("Enter the PIN for Kid") }
        cursorOn("Enter the PIN for Kid")
        listOf(KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_0).forEach(::press)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        waitFor("the editor") { has("Delete profile") }
        type("", "Junior")
        click("Remove PIN")
        click("Save")
        waitFor("the new name") { profiles.profiles.value.any { it.name == "Junior" && !it.hasPin } && has("Junior") }

        click("Junior")
        click("Delete profile")
        waitFor("the confirmation") { has("Delete this profile?") }
        click("Delete this profile?")
        waitFor("the profile gone") { profiles.profiles.value.none { it.name == "Junior" } && !has("Junior") }
    }

    // A playlist edited (Down on its tile), another deleted (Menu), the first chosen.
    @Test
    fun aPlaylistIsEditedAnotherDeletedAndOneChosen() {
        val activity = AppStart.launch(MainActivity::class.java)
        AppStart.choosePlaylist(activity)
        val session = AppStart.graph(activity).sessionRepository()
        runBlocking {
            session.addProfile(Profile(id = "p2", name = "Second", color = 0, loginType = LoginType.M3U,
                m3uUrl = AppStart.standIn().baseUrl() + "playlist.m3u"), makeActive = false)
        }
        AppStart.open(activity, Screen.ProfileSelection.route)
        waitFor("the playlists") { has("Choose a playlist") && has("Demo") && has("Second") }

        // The cursor starts on the first tile; Down edits it.
        cursorOn("Demo")
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        waitFor("the playlist's editor") { AppStart.route(activity) == Screen.ProfileEditInfo.route && has("Edit profile") && has("Save") }
        assertEquals("demo1", AppStart.navController(activity)!!.currentBackStackEntry!!.arguments!!.getString("id"))
        // The name field takes text once OK is pressed on it.
        com.jalranor.powtv_mobile.ComposeTree.focus("Demo")
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        type("", "Living room")
        click("Save")
        waitFor("the new name") { runBlocking { session.profiles.first() }.any { it.id == "demo1" && it.name == "Living room" } }
        click("Back")
        waitFor("the playlists again") { has("Living room") && has("Second") }

        cursorOn("Living room")
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        cursorOn("Second")
        press(KeyEvent.KEYCODE_MENU)
        waitFor("the confirmation") { has("Delete « Second » ?") }
        click("Delete")
        waitFor("the playlist gone") { runBlocking { session.profiles.first() }.none { it.id == "p2" } && !has("Second") }

        cursorOn("Living room")
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        waitFor("the main screen") { AppStart.route(activity) == Screen.Main.route }
        assertEquals("demo1", runBlocking { session.activeProfileId.first() })
    }
}
