package com.jalranor.powtv_mobile.ui.screens.profile

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.jalranor.powtv_mobile.AppStart
import com.jalranor.powtv_mobile.AppTest
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.MainActivity
import com.jalranor.powtv_mobile.screenViewModel
import com.jalranor.powtv_mobile.ui.components.DiceBear
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.viewmodel.WhoIsWatchingViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Who is watching: the device's profiles, behind the licence gate, with the stand-in's playlist chosen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class WhoIsWatchingTest : AppTest() {

    /** A long press opens the editor of the profile [name], once its PIN is entered. */
    private fun edit(name: String) {
        ComposeTree.longClick(name)
        ComposeTree.waitFor("the PIN pad") { ComposeTree.has("Enter the PIN for $name") }
        listOf("1", "2", "3", "4", "Enter").forEach(ComposeTree::click)
        ComposeTree.waitFor("the profile's editor") { ComposeTree.has("Edit profile") }
    }

    /** Adds the profile [name] (with [pin]) from who is watching; it becomes the one watching, and who is watching shows again. */
    private fun add(activity: MainActivity, name: String, pin: String? = null, avatar: Int? = null) {
        ComposeTree.click("Add")
        ComposeTree.waitFor("the editor") { ComposeTree.has("New profile") }
        ComposeTree.type("", name)
        if (avatar != null) {
            // The avatar grid: the last scrolling list (the editor's dialog is the top window), a cell a style.
            val grid = ComposeTree.nodes().last { it.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange) != null }
            grid.children.filter { it.config.getOrNull(SemanticsActions.OnClick) != null }[avatar].config[SemanticsActions.OnClick].action!!()
            ComposeTree.settle(300)
        }
        if (pin != null) {
            // The editor's PIN field opens behind "Set a PIN".
            ComposeTree.click("Set a PIN")
            ComposeTree.type("New PIN (4 digits)", pin)
        }
        ComposeTree.click("Save")
        ComposeTree.waitFor("the main screen") { AppStart.route(activity) == Screen.Main.route }
        AppStart.open(activity, Screen.WhoIsWatching.route)
        ComposeTree.waitFor("the new profile's tile") { ComposeTree.has(name) }
    }

    // A profile created with a PIN and an avatar of the editor's grid, renamed, and deleted (the last profile left can't be).
    @Test
    fun aProfileIsCreatedWithAPinRenamedAndDeleted() {
        val activity = AppStart.launch(MainActivity::class.java)
        AppStart.choosePlaylist(activity)
        AppStart.open(activity, Screen.WhoIsWatching.route)
        ComposeTree.waitFor("who is watching") { ComposeTree.has("Add") }
        add(activity, "Kid", pin = "1234", avatar = 2)
        add(activity, "Guest")
        val profiles = activity.screenViewModel<WhoIsWatchingViewModel>()
        val kid = profiles.profiles.value.single { it.name == "Kid" }
        assertTrue(profiles.verifyPin(kid, "1234") && !profiles.verifyPin(kid, "0000"))
        assertEquals(DiceBear.styles[2], DiceBear.styleOf(kid.avatarKey))

        edit("Kid")
        ComposeTree.type("", "Junior")
        ComposeTree.click("Save")
        ComposeTree.waitFor("the new name") { profiles.profiles.value.map { it.name }.contains("Junior") }

        edit("Junior")
        ComposeTree.click("Delete")
        ComposeTree.waitFor("the confirmation") { ComposeTree.has("Delete this profile?") }
        ComposeTree.clickLast("Delete profile")
        ComposeTree.waitFor("the profile gone") { profiles.profiles.value.map { it.name } == listOf("Guest") && !ComposeTree.has("Junior") }
    }
}
