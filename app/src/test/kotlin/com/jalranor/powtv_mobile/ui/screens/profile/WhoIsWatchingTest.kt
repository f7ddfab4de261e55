package com.jalranor.powtv_mobile.ui.screens.profile

import com.jalranor.powtv_mobile.AppStart
import com.jalranor.powtv_mobile.AppTest
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.MainActivity
import com.jalranor.powtv_mobile.screenViewModel
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.viewmodel.WhoIsWatchingViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Who is watching (P7): the device's profiles, behind the licence gate, with the stand-in's playlist chosen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class WhoIsWatchingTest : AppTest() {

    /** Clicks the first of [texts] on screen. */
    private fun clickAny(vararg texts: String) = ComposeTree.click(texts.first(ComposeTree::has))

    // P7: a profile created with a PIN, renamed, and deleted.
    @Test
    fun aProfileIsCreatedWithAPinRenamedAndDeleted() {
        val activity = AppStart.launch(MainActivity::class.java)
        AppStart.choosePlaylist(activity)
        AppStart.open(activity, Screen.WhoIsWatching.route)
        ComposeTree.waitFor("who is watching") { ComposeTree.has("Add") }

        var profiles = activity.screenViewModel<WhoIsWatchingViewModel>()
        ComposeTree.click("Add")
        ComposeTree.waitFor("the editor") { ComposeTree.has("New profile") }
        ComposeTree.type("", "Kid")
        // The editor's PIN: behind "Set a PIN" (the first commit's editor), or a field of its own.
        if (ComposeTree.has("Set a PIN")) ComposeTree.click("Set a PIN")
        ComposeTree.type(listOf("New PIN (4 digits)", "PIN code").first(ComposeTree::has), "1234")
        ComposeTree.click("Save")
        ComposeTree.waitFor("the new profile") { profiles.profiles.value.any { it.name == "Kid" } }
        val kid = profiles.profiles.value.single { it.name == "Kid" }
        assertTrue(profiles.verifyPin(kid, "1234") && !profiles.verifyPin(kid, "0000"))
        // The new profile is the one watching now; back to who is watching, for its editor.
        AppStart.open(activity, Screen.WhoIsWatching.route)
        ComposeTree.waitFor("the new profile's tile") { ComposeTree.has("Kid") }
        profiles = activity.screenViewModel<WhoIsWatchingViewModel>()

        // A long press opens the profile's editor.
        ComposeTree.longClick("Kid")
        ComposeTree.waitFor("the profile's editor") { ComposeTree.has("Edit profile") }
        ComposeTree.type("", "Junior")
        ComposeTree.click("Save")
        ComposeTree.waitFor("the new name") { profiles.profiles.value.map { it.name }.contains("Junior") }

        ComposeTree.longClick("Junior")
        ComposeTree.waitFor("the profile's editor") { ComposeTree.has("Edit profile") }
        clickAny("Delete profile", "Delete")
        ComposeTree.waitFor("the confirmation") { ComposeTree.has("Delete this profile?") || ComposeTree.texts().count { it == "Delete" } >= 1 }
        clickAny("Delete profile", "Delete")
        ComposeTree.waitFor("the profile gone") { profiles.profiles.value.none { it.name == "Junior" } }
        assertEquals(false, ComposeTree.has("Junior"))
    }
}
