/*
 * Each test opens one route through start, after launching MainActivity and choosing a playlist.
 * It then drives the screen by clicks, typing and icon taps in the Compose tree. details waits
 * until navigation reaches the details route and returns its id and origin arguments, so each test
 * checks which item was opened and from where. Expected ids come from AppStart.item, looked up by
 * title.
 */
package com.jalranor.powtv_mobile.ui.screens

import com.jalranor.powtv_mobile.AppStart
import com.jalranor.powtv_mobile.AppTest
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.MainActivity
import com.jalranor.powtv_mobile.screenViewModel
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.screens.category.CategoryGridViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The TMDB list, search and category grid routes over the stand-in's playlist. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class ListScreensTest : AppTest() {

    /**
     * The playlist is chosen before the route is opened, so the route's first load already sees
     * its content.
     */
    private fun start(route: String): MainActivity {
        val activity = AppStart.launch(MainActivity::class.java)
        AppStart.choosePlaylist(activity)
        AppStart.open(activity, route)
        return activity
    }

    /** The details route shown, with its id and origin. */
    private fun details(activity: MainActivity): List<String?> {
        // Compares with the route pattern Screen.Details.route, so the details of any item match;
        // which item it is gets checked through the arguments.
        ComposeTree.waitFor("the details route") { AppStart.route(activity) == Screen.Details.route }
        val args = AppStart.navController(activity)!!.currentBackStackEntry!!.arguments!!
        return listOf(args.getString("id"), args.getString("origin"))
    }

    /** The trending list shows TMDB's titles found in the playlist and opens one. */
    @Test
    fun tmdbListShowsTheTitlesInThePlaylistAndOpensOne() {
        val activity = start(Screen.TmdbList.createRoute("home_trending_movies"))
        ComposeTree.waitFor("the matched movies") { ComposeTree.has("Midnight Orchard") && ComposeTree.has("The Lighthouse Keeper") }
        ComposeTree.click("The Lighthouse Keeper")
        // The origin tmdb_list marks details opened from this list.
        assertEquals(listOf(AppStart.item(activity, "The Lighthouse Keeper").localId.toString(), "tmdb_list"), details(activity))
    }

    /** Search by name, narrowed to one type; a channel found plays. */
    @Test
    fun searchFindsByNameFiltersByTypeAndPlaysAChannel() {
        val activity = start(Screen.Main.route)
        ComposeTree.waitFor("the bottom tabs") { ComposeTree.icons("Search").isNotEmpty() }
        ComposeTree.tapIcon("Search")
        ComposeTree.type("Search movies, series, channels", "Les")
        ComposeTree.waitFor("the results") { ComposeTree.has("Les Jardins de Mars") && ComposeTree.has("Les Veilleurs") }
        ComposeTree.click("Series")
        ComposeTree.waitFor("the series only") { !ComposeTree.has("Les Jardins de Mars") && ComposeTree.has("Les Veilleurs") }

        ComposeTree.click("Live TV")
        // The search field is found here by its current text, Les, and Stub is typed in its place.
        ComposeTree.type("Les", "Stub")
        ComposeTree.waitFor("the channels") { ComposeTree.has("FR: Stub Info HD") && ComposeTree.has("UK: Stub Sports 2") }
        assertFalse(ComposeTree.has("Les Veilleurs"))
        ComposeTree.click("FR: Stub Info HD")
        // A channel click plays it: the player's URL must equal the item's streamUrl.
        assertEquals(AppStart.item(activity, "FR: Stub Info HD").streamUrl, activity.globalPlayerViewModel.playerState.value.url)
    }

    /** A category's grid shows its titles only, newest first, sorts them by name, and opens one. */
    @Test
    fun categoryGridShowsItsCategoryAndOpensAnItem() {
        val activity = start(Screen.CategoryGrid.createRoute("MOVIE", "EN | Movies"))
        ComposeTree.waitFor("the category's movies") { ComposeTree.has("The Lighthouse Keeper") && ComposeTree.has("Midnight Orchard") }
        // Le Dernier Train must not appear in the EN | Movies grid.
        assertFalse(ComposeTree.has("Le Dernier Train"))
        val grid = activity.screenViewModel<CategoryGridViewModel>()
        // The default order is by date added, newest first, so The Lighthouse Keeper comes before
        // Midnight Orchard; the view model's names carry the year in parentheses.
        assertEquals(listOf("The Lighthouse Keeper (2019)", "Midnight Orchard (2015)"), grid.items.value.map { it.name })
        ComposeTree.tapIcon("Sort by: Date added")
        ComposeTree.click("Name")
        // Choosing Name sorts alphabetically, so M comes before T and the order flips.
        ComposeTree.waitFor("the titles by name") { grid.items.value.map { it.name } == listOf("Midnight Orchard (2015)", "The Lighthouse Keeper (2019)") }
        ComposeTree.click("Midnight Orchard")
        // The origin category_grid marks details opened from the grid.
        assertEquals(listOf(AppStart.item(activity, "Midnight Orchard").localId.toString(), "category_grid"), details(activity))
    }
}
