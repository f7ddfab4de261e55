package com.jalranor.powtv_mobile.tv.ui.screens

import android.app.Application
import com.jalranor.powtv_mobile.tv.ComposeTree
import com.jalranor.powtv_mobile.tv.TvGraph
import com.jalranor.powtv_mobile.tv.showOnTv
import com.jalranor.powtv_mobile.tv.ui.screens.search.TvSearchScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job T12: search with the type filter. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w960dp-h540dp-land-television")
class TvSearchScreenTest {
    private val graph = TvGraph()

    @After
    fun tearDown() = graph.close()

    @Test
    fun aQueryFindsMoviesAndSeriesAndTheTypeFilterKeepsOneKind() {
        graph.importCatalogue()
        val movies = mutableListOf<Pair<String, Int>>()
        val series = mutableListOf<Int>()
        val viewModel = graph.searchViewModel()
        showOnTv {
            TvSearchScreen(
                model = viewModel,
                onMovieClicked = { url, id -> movies += url to id },
                onSeriesClicked = { series += it },
                onPlayLiveChannel = {},
            )
        }
        ComposeTree.waitFor("the search page") { ComposeTree.has("Search movies, series, channels") }

        ComposeTree.type("Search movies, series, channels", "the")
        ComposeTree.waitFor("the results") { ComposeTree.has("The Film") && ComposeTree.has("The Show") }

        ComposeTree.click("Series")
        ComposeTree.waitFor("the series only") { ComposeTree.has("The Show") && !ComposeTree.has("The Film") }
        ComposeTree.click("The Show")
        assertEquals(listOf(graph.item("The Show").localId), series)

        ComposeTree.click("Movies")
        ComposeTree.waitFor("the movies only") { ComposeTree.has("The Film") && !ComposeTree.has("The Show") }
        ComposeTree.click("The Film")
        val film = graph.item("The Film")
        assertEquals(listOf(film.streamUrl to film.localId), movies)
    }
}
