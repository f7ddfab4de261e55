package com.jalranor.powtv_mobile.tv.ui.screens

import android.app.Application
import com.jalranor.powtv_mobile.tv.ComposeTree
import com.jalranor.powtv_mobile.tv.TvGraph
import com.jalranor.powtv_mobile.tv.showOnTv
import com.jalranor.powtv_mobile.tv.ui.screens.details.TvDetailsScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job T10: a series' details: its seasons and episodes, playing one, marking one watched. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w960dp-h540dp-land-television")
class TvDetailsScreenTest {
    private val graph = TvGraph()

    @After
    fun tearDown() = graph.close()

    @Test
    fun aSeasonShowsItsEpisodesWhichPlayAndAreMarkedWatched() {
        graph.importCatalogue()
        val show = graph.item("The Show")
        val played = mutableListOf<List<Any>>()
        val viewModel = graph.detailsViewModel(show.localId, "series")
        showOnTv {
            TvDetailsScreen(
                onPlayerOpen = { _, _ -> },
                onUrlPlay = { url, localId, seriesId, episodeId -> played += listOf(url, localId, seriesId, episodeId) },
                onDetailsOpen = { _, _ -> },
                viewModel = viewModel,
            )
        }
        // The play button names the episode it starts once the first season is loaded.
        ComposeTree.waitFor("the first season") { ComposeTree.has("Play  ·  S1 · E1") && ComposeTree.has("Pilot") && ComposeTree.has("Season 2") }

        ComposeTree.click("Season 2")
        ComposeTree.waitFor("the second season") { ComposeTree.has("Return") && !ComposeTree.has("Pilot") }
        ComposeTree.click("Return")
        assertEquals(listOf(listOf("${graph.base}/series/u/p/321.mkv", show.localId, "31", 321)), played)

        ComposeTree.longClick("Return")
        ComposeTree.waitFor("the watched count") { ComposeTree.has("1/3") }
    }
}
