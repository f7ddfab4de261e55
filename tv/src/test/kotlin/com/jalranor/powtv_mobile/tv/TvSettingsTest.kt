/*
 * Both tests go through settings(), which launches the app, chooses the playlist, runs an optional
 * setup step before navigating, and waits for the settings menu. One test picks a 30-second seek
 * step in the Player section and reads it back from SettingsViewModel. The other stores two
 * watched items, then checks that the Movies filter in History keeps only the film.
 */
package com.jalranor.powtv_mobile.tv

import com.jalranor.powtv_mobile.AppStart
import com.jalranor.powtv_mobile.AppTest
import com.jalranor.powtv_mobile.ComposeTree.click
import com.jalranor.powtv_mobile.ComposeTree.has
import com.jalranor.powtv_mobile.ComposeTree.waitFor
import com.jalranor.powtv_mobile.screenViewModel
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.viewmodel.HistoryViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.SettingsViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The TV settings route and its history section, over the stand-in's playlist. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV_QUALIFIERS)
class TvSettingsTest : AppTest() {

    /** The app behind its gate, its playlist chosen, [before] done, at the settings. */
    private fun settings(before: (MainActivity) -> Unit = {}): MainActivity {
        val activity = AppStart.launch(MainActivity::class.java)
        AppStart.choosePlaylist(activity)
        // The setup step runs before settings opens, so whatever it stores is already there when
        // the screens load.
        before(activity)
        AppStart.open(activity, Screen.Settings.route)
        waitFor("the settings menu") { has("General") && has("Player") && has("History") }
        return activity
    }

    @Test
    fun seekStepChosenInThePlayerSectionIsStored() {
        val activity = settings()
        click("Player")
        waitFor("the player section") { has("Seek step") && has("10 seconds") }
        click("Seek step")
        waitFor("the seek step choices") { has("30 seconds") }
        click("30 seconds")
        // The old "10 seconds" must also be gone, which shows the row has redrawn with the new
        // value and the screen is not just showing the list of choices.
        waitFor("the row showing the new step") { has("30 seconds") && !has("10 seconds") }
        // The view model's step is read back from the settings DataStore, not kept in memory.
        assertEquals(30, activity.screenViewModel<SettingsViewModel>().seekStepSeconds.value)
    }

    @Test
    fun theHistoryFilterKeepsTheTitlesOfItsType() {
        val activity = settings {
            // A film and a channel both get a history entry, so the type filter has something to
            // drop.
            AppStart.watched(it, AppStart.item(it, "The Lighthouse Keeper").localId, 60_000, 120_000)
            AppStart.watched(it, AppStart.item(it, "FR: Stub Info HD").localId, 1_000, 0)
        }
        click("History")
        waitFor("the history section with both titles") { has("All categories") && has("The Lighthouse Keeper") && has("FR: Stub Info HD") }
        click("Movies")
        val history = activity.screenViewModel<HistoryViewModel>()
        // The view model's name carries the year, so it is compared with "(2019)" appended. The
        // channel must also disappear from the screen.
        waitFor("the film only") { history.historyItems.value.map { it.name } == listOf("The Lighthouse Keeper (2019)") && !has("FR: Stub Info HD") }
        // The player rows must not show while the History section is open.
        assertFalse(has("Seek step"))
    }
}
