package com.jalranor.powtv_mobile.tv.ui.screens

import android.app.Application
import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_LEFT
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_DPAD_UP
import com.jalranor.powtv_mobile.tv.ComposeTree
import com.jalranor.powtv_mobile.tv.TvGraph
import com.jalranor.powtv_mobile.tv.showOnTv
import com.jalranor.powtv_mobile.tv.ui.screens.movies.TvMoviesScreen
import com.jalranor.powtv_mobile.tv.ui.screens.series.TvSeriesScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job T9: the movie and series grids by category, driven with the D-pad, and the sort menu. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w960dp-h540dp-land-television")
class TvGridsTest {
    private val graph = TvGraph()

    @After
    fun tearDown() = graph.close()

    @Test
    fun aCategoryFillsTheSeriesGridTheSortMenuReordersItAndAPosterOpensItsSeries() {
        graph.importCatalogue()
        val opened = mutableListOf<Int>()
        val viewModel = graph.seriesViewModel()
        showOnTv { TvSeriesScreen(onSeriesClicked = { opened += it }, viewModel = viewModel) }
        ComposeTree.waitFor("the series categories") { ComposeTree.has("Drama") && ComposeTree.has("Crime") }

        // Categories: All, Crime, Drama. From All, Down reaches Crime, OK picks it.
        ComposeTree.focus("All")
        listOf(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER).forEach(ComposeTree::press)
        ComposeTree.waitFor("the Crime series") { ComposeTree.has("Night Case") && !ComposeTree.has("The Show") }

        // Right to the first poster, Up to the sort button, OK opens the menu, Down + OK picks "Name".
        listOf(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER).forEach(ComposeTree::press)
        ComposeTree.waitFor("the sort menu") { ComposeTree.has("Rating") }
        listOf(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER).forEach(ComposeTree::press)
        ComposeTree.waitFor("the name order") { ComposeTree.has("Sort by: Name") && !ComposeTree.has("Rating") }
        assertEquals("Nom", viewModel.sortOrder.value)

        // Left goes back to the categories, Right to the first poster again, OK opens it.
        listOf(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER).forEach(ComposeTree::press)
        assertEquals(listOf(graph.item("Night Case").localId), opened)
    }

    @Test
    fun theMovieGridOpensTheMovieChosenWithTheDpad() {
        graph.importCatalogue()
        val opened = mutableListOf<Int>()
        val viewModel = graph.moviesViewModel()
        showOnTv { TvMoviesScreen(onMovieClicked = { opened += it }, viewModel = viewModel) }
        ComposeTree.waitFor("the movie categories") { ComposeTree.has("Comedy") }

        // From Action, Down reaches Comedy, OK picks it.
        ComposeTree.focus("Action")
        listOf(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER).forEach(ComposeTree::press)
        ComposeTree.waitFor("the Comedy movies") { ComposeTree.has("Laugh Out") && !ComposeTree.has("Fast Chase") }
        listOf(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER).forEach(ComposeTree::press)
        assertEquals(listOf(graph.item("Laugh Out").localId), opened)
    }
}
