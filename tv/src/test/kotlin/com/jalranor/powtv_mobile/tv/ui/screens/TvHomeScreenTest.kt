package com.jalranor.powtv_mobile.tv.ui.screens

import android.view.KeyEvent.KEYCODE_BACK
import com.jalranor.powtv_mobile.AppStart
import com.jalranor.powtv_mobile.AppTest
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.tv.TV_QUALIFIERS
import com.jalranor.powtv_mobile.ui.navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The home rows of the main screen over the stand-in's playlist, and the hero. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV_QUALIFIERS)
class TvHomeScreenTest : AppTest() {

    @Test
    fun theFocusedCardFillsTheHeroAndAMovieOfTheRowsOpensItsDetails() {
        val activity = tvAt(Screen.Main.route)
        // TMDB's featured and top films found in the playlist; the hero shows the most trending one.
        ComposeTree.waitFor("the rows and the hero") {
            ComposeTree.has("Featured movies") && ComposeTree.has("Top 10 movies") && ComposeTree.has("A botanist tries to grow the first garden on Mars.")
        }
        // The focused card fills the hero.
        ComposeTree.focus("The Lighthouse Keeper")
        ComposeTree.waitFor("its synopsis in the hero") {
            ComposeTree.has("A keeper on a remote island finds letters that should not exist.") && !ComposeTree.has("A botanist tries")
        }

        ComposeTree.click("Midnight Orchard")
        ComposeTree.waitFor("its details") { activity.shown()[0] == Screen.Details.route }
        assertEquals(listOf(Screen.Details.route, AppStart.item(activity, "Midnight Orchard").localId.toString(), "movie"), activity.shown())
        ComposeTree.waitFor("the details drawn") { ComposeTree.has("Available sources") }
        ComposeTree.press(KEYCODE_BACK)
        ComposeTree.waitFor("the home again") { AppStart.route(activity) == Screen.Main.route }
    }
}
