/*
 * Exercises the watch history screen. A film and a live channel are marked watched through
 * AppStart, the screen is reached from the settings row, and the test then filters to channels,
 * deletes the channel, returns to all categories and clears the rest. Checks read both the
 * rendered texts and HistoryViewModel.historyItems.
 */
package com.jalranor.powtv_mobile.ui.screens.settings

import com.jalranor.powtv_mobile.AppStart
import com.jalranor.powtv_mobile.AppTest
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.MainActivity
import com.jalranor.powtv_mobile.screenViewModel
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.viewmodel.HistoryViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class HistoryScreenTest : AppTest() {

    /** The titles watched (reached from the settings' row), filtered by type; one removed, then all cleared. */
    @Test
    fun historyFiltersRemovesOneAndClearsAll() {
        val activity = AppStart.launch(MainActivity::class.java)
        AppStart.choosePlaylist(activity)
        val film = AppStart.item(activity, "The Lighthouse Keeper")
        AppStart.watched(activity, film.localId, 60_000, 120_000)
        AppStart.watched(activity, AppStart.item(activity, "FR: Stub Info HD").localId, 1_000, 0)
        AppStart.open(activity, Screen.Settings.route)
        ComposeTree.click("Watch history")
        ComposeTree.waitFor("the history route") { AppStart.route(activity) == Screen.History.route }

        ComposeTree.waitFor("both titles") { ComposeTree.has("The Lighthouse Keeper") && ComposeTree.has("FR: Stub Info HD") }
        // Under the Channels filter the film's title must disappear while the channel's row stays.
        ComposeTree.click("Channels")
        ComposeTree.waitFor("the channel only") { !ComposeTree.has("The Lighthouse Keeper") && ComposeTree.has("FR: Stub Info HD") }

        // The channel is the only row listed, so this Delete icon is the channel's; the filtered
        // list then shows "No history".
        ComposeTree.tapIcon("Delete")
        ComposeTree.waitFor("the channel removed") { ComposeTree.has("No history") }
        val history = activity.screenViewModel<HistoryViewModel>()
        ComposeTree.click("All categories")
        // Compares localIds, so exactly one entry, the film, must be left.
        ComposeTree.waitFor("the film left") { history.historyItems.value.map { it.localId } == listOf(film.localId) }

        ComposeTree.tapIcon("Clear all")
        // Clear all asks first; this Delete confirms it.
        ComposeTree.click("Delete")
        ComposeTree.waitFor("an empty history") { ComposeTree.has("No history") }
        // The view model's list is empty too, not only the screen's placeholder.
        assertEquals(emptyList<Any>(), history.historyItems.value)
    }
}
