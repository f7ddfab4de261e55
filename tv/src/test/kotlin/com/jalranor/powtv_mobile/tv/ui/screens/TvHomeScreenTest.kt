package com.jalranor.powtv_mobile.tv.ui.screens

import android.app.Application
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import com.jalranor.powtv_mobile.tv.ComposeTree
import com.jalranor.powtv_mobile.tv.TvGraph
import com.jalranor.powtv_mobile.tv.showOnTv
import com.jalranor.powtv_mobile.tv.ui.screens.home.TvHomeScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job T5: the home rows (here the recent channels, movies and series of the playlist) and the hero. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w960dp-h540dp-land-television")
class TvHomeScreenTest {
    private val graph = TvGraph()

    @After
    fun tearDown() = graph.close()

    @Test
    fun theRecentRowsOpenWhatTheyShowAndTheFocusedCardFillsTheHero() {
        graph.importCatalogue()
        val openedMovies = mutableListOf<Int>()
        val openedSeries = mutableListOf<Int>()
        val channels = mutableListOf<String>()
        val viewModel = graph.homeViewModel()
        showOnTv {
            TvHomeScreen(
                onPlayMovie = { _, _ -> },
                onPlaySeries = { _, _, _, _ -> },
                onOpenMovie = { openedMovies += it },
                onOpenSeries = { openedSeries += it },
                onOpenLiveChannel = { channels += it },
                onOpenLiveTv = {},
                onOpenSearch = {},
                onOpenSettings = {},
                onContentReady = {},
                focusHeroToken = 0,
                viewModel = viewModel,
            )
        }
        ComposeTree.waitFor("the recent rows") { ComposeTree.has("Recent channels") && ComposeTree.has("Recent movies") }
        ComposeTree.click("Info Live")
        ComposeTree.click("Fast Chase")
        assertEquals(listOf(graph.item("Info Live").streamUrl), channels)
        assertEquals(listOf(graph.item("Fast Chase").localId), openedMovies)

        // Focus starts on the first row; Down moves to the movies row, whose focused card fills the hero (its
        // title shows twice: on the card and in the hero), and Right moves both on.
        fun inHero(title: String) = ComposeTree.texts().count { it == title } == 2
        ComposeTree.press(KEYCODE_DPAD_DOWN)
        val first = ComposeTree.focused().single()
        ComposeTree.waitFor("$first in the hero") { inHero(first) }
        ComposeTree.press(KEYCODE_DPAD_RIGHT)
        val second = ComposeTree.focused().single()
        ComposeTree.waitFor("$second in the hero") { second != first && inHero(second) && !inHero(first) }

        // Down again snaps the series row into view.
        ComposeTree.press(KEYCODE_DPAD_DOWN)
        ComposeTree.waitFor("the recent series") { ComposeTree.has("Recent series") && ComposeTree.has("Night Case") }
        ComposeTree.click("Night Case")
        assertEquals(listOf(graph.item("Night Case").localId), openedSeries)
    }
}
