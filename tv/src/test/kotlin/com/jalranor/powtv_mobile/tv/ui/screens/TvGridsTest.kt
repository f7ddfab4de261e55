package com.jalranor.powtv_mobile.tv.ui.screens

import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_LEFT
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_DPAD_UP
import com.jalranor.powtv_mobile.AppStart
import com.jalranor.powtv_mobile.AppTest
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.screenViewModel
import com.jalranor.powtv_mobile.tv.TV_QUALIFIERS
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.viewmodel.SeriesViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The movie and series grids of the main screen by category, driven with the D-pad, and the sort menu; Movies → Favorites. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV_QUALIFIERS)
class TvGridsTest : AppTest() {

    /** The main screen's [section], chosen in its sidebar. */
    private fun section(section: String) = tvAt(Screen.Main.route).also {
        ComposeTree.waitFor("the sidebar") { ComposeTree.has(section) }
        ComposeTree.click(section)
    }

    @Test
    fun aCategoryFillsTheSeriesGridTheSortMenuReordersItAndAPosterOpensItsSeries() {
        val activity = section("Series")
        // The posters come on arrival, no category picked (the shared view model loads the selected one).
        ComposeTree.waitFor("the series categories and posters") {
            ComposeTree.has("EN | Series") && ComposeTree.has("FR | Séries") && ComposeTree.has("Harbour Lights") && ComposeTree.has("Les Veilleurs")
        }
        val series = activity.screenViewModel<SeriesViewModel>()

        // The categories rail; from EN | Series, Down reaches FR | Séries, OK picks it.
        ComposeTree.focus("EN | Series")
        listOf(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER).forEach(ComposeTree::press)
        ComposeTree.waitFor("the FR | Séries series") { series.selectedCategory.value == "FR | Séries" }

        // Right to the first poster, Up to the sort button, OK opens the menu, Down + OK picks "Name".
        listOf(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER).forEach(ComposeTree::press)
        ComposeTree.waitFor("the sort menu") { ComposeTree.has("Rating") }
        listOf(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER).forEach(ComposeTree::press)
        ComposeTree.waitFor("the name order") { ComposeTree.has("Sort by: Name") && !ComposeTree.has("Rating") }
        assertEquals("Nom", series.sortOrder.value)

        // Left goes back to the categories, Right to the first poster again, OK opens it.
        listOf(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER).forEach(ComposeTree::press)
        ComposeTree.waitFor("the series' details") { activity.shown()[0] == Screen.Details.route }
        assertEquals(listOf(Screen.Details.route, AppStart.item(activity, "Les Veilleurs").localId.toString(), "series"), activity.shown())
    }

    @Test
    fun theMovieGridOpensTheMovieChosenWithTheDpad() {
        val activity = section("Movies")
        ComposeTree.waitFor("the movie categories") { ComposeTree.has("FR | Films") && ComposeTree.has("EN | Movies") }

        // Favorites lists the favourite films only, not the favourite channels (issue 12 item 9).
        runBlocking {
            listOf("Midnight Orchard", "UK: Stub Sports 2").forEach { AppStart.graph(activity).playlistRepository().setFavorite(AppStart.item(activity, it).localId, true) }
        }
        ComposeTree.click("Favorites")
        ComposeTree.waitFor("the favourite film") { ComposeTree.has("Midnight Orchard") && !ComposeTree.has("Le Dernier Train") }
        assertFalse(ComposeTree.has("UK: Stub Sports 2"))

        ComposeTree.focus("EN | Movies")
        listOf(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER).forEach(ComposeTree::press)
        ComposeTree.waitFor("a film's details") { activity.shown()[0] == Screen.Details.route }
        val opened = runBlocking { AppStart.graph(activity).playlistRepository().getItem(activity.shown()[1]!!.toInt()) }!!
        assertEquals("EN | Movies", opened.groupTitle)
    }
}
