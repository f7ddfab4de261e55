package com.jalranor.powtv_mobile.ui.screens

import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.data.json
import com.jalranor.powtv_mobile.ui.screens.category.CategoryGridScreen
import com.jalranor.powtv_mobile.ui.screens.search.SearchScreen
import com.jalranor.powtv_mobile.ui.screens.tmdb.TmdbListScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The TMDB list, search and category grid screens with their real view models over [ScreensGraph]. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class ListScreensTest {
    private val graph = ScreensGraph()

    @After
    fun tearDown() = graph.close()

    /** Two Action movies (Zeta Strike newer), a Drama movie, a series and a channel in the active playlist. */
    private fun catalogue() = run {
        graph.activePlaylist()
        graph.items(
            graph.movie("Zeta Strike", "21", tmdbId = 11).copy(groupTitle = "Action", added = 300),
            graph.movie("Alpha Run", "22").copy(groupTitle = "Action", added = 100),
            graph.movie("Quiet Drama", "23"),
            graph.series("Zeta Files", "31"),
            graph.live("Zeta News", "1", "News"),
        ).associateBy { it.name }
    }

    /** P11: the trending list shows the titles found in the playlist and opens one. */
    @Test
    fun tmdbListShowsTheTitlesInThePlaylistAndOpensOne() {
        val items = catalogue()
        graph.app.route = { r ->
            if (r.requestUrl!!.encodedPath != "/trending/movie/week") null
            else json("""{"results":[{"id":11,"title":"Zeta Strike","release_date":"2021-01-01"},{"id":12,"title":"Not In The Playlist"}]}""")
        }
        val vm = graph.tmdbList("home_trending_movies")
        showScreen(vm, stillLoops = true) { WithRoutes { TmdbListScreen(it, vm) } }

        ComposeTree.waitFor("the matched movie") { ComposeTree.has("Zeta Strike") }
        assertFalse(ComposeTree.has("Not In The Playlist"))
        ComposeTree.click("Zeta Strike")
        ComposeTree.waitFor("its details") { ComposeTree.has("opened details/${items.getValue("Zeta Strike").localId}/MOVIE?origin=tmdb_list") }
    }

    /** P26: search by name, narrowed to live channels; a channel found plays. */
    @Test
    fun searchFindsByNameFiltersByTypeAndPlaysAChannel() {
        catalogue()
        val player = graph.globalPlayer()
        val vm = graph.search()
        showScreen(vm, stillLoops = true) { WithRoutes { SearchScreen(it, player, vm) } }

        ComposeTree.type("Search movies, series, channels", "Zeta")
        ComposeTree.waitFor("the results") { ComposeTree.has("Zeta Strike") && ComposeTree.has("Zeta Files") && ComposeTree.has("Zeta News") }
        assertFalse(ComposeTree.has("Alpha Run"))
        ComposeTree.click("Live TV")
        ComposeTree.waitFor("the channel only") { !ComposeTree.has("Zeta Strike") && ComposeTree.has("Zeta News") }
        ComposeTree.click("Zeta News")
        assertEquals("${graph.base}/live/u/p/1.ts", player.playerState.value.url)
    }

    /** P16: a category's grid shows its titles only, newest first, sorts them by name, and opens one. */
    @Test
    fun categoryGridShowsItsCategoryAndOpensAnItem() {
        val items = catalogue()
        val vm = graph.categoryGrid("MOVIE", "Action")
        showScreen(vm, stillLoops = true) { WithRoutes { CategoryGridScreen(it, vm) } }

        ComposeTree.waitFor("the category's movies") { ComposeTree.has("Zeta Strike") && ComposeTree.has("Alpha Run") }
        assertFalse(ComposeTree.has("Quiet Drama"))
        assertEquals(listOf("Zeta Strike", "Alpha Run"), vm.items.value.map { it.name })
        clickLabelled("Sort by: Date added")
        ComposeTree.click("Name")
        ComposeTree.waitFor("the titles by name") { vm.items.value.map { it.name } == listOf("Alpha Run", "Zeta Strike") }
        ComposeTree.click("Alpha Run")
        ComposeTree.waitFor("its details") { ComposeTree.has("opened details/${items.getValue("Alpha Run").localId}/MOVIE?origin=category_grid") }
    }
}
