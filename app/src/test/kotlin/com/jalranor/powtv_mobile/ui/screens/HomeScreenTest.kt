/*
 * Drives Home through the real navigation. Each test launches MainActivity, sets up playlists
 * through the Hilt graph and opens the main route. It then waits on texts in the Compose tree or
 * on HomeViewModel's flows. One test stores a favourite and watch progress before Home loads,
 * refreshes, and follows the hero to its details. One adds an Xtream profile whose account answers
 * as expired. One adds a second, inactive M3U profile and switches to it.
 */
package com.jalranor.powtv_mobile.ui.screens

import com.jalranor.powtv_mobile.AppStart
import com.jalranor.powtv_mobile.AppTest
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.MainActivity
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.session.LoginType
import com.jalranor.powtv_mobile.screenViewModel
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.viewmodel.HomeViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Home, the main route's first tab, over the stand-in's playlist; a tall screen lays out every row. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class HomeScreenTest : AppTest() {

    /** The hero is TMDB's most trending film found in the playlist; favourites and resume rows; the hero opens its details. */
    @Test
    fun homeShowsTheRowsAndTheHeroOpensItsDetails() {
        val activity = AppStart.launch(MainActivity::class.java)
        AppStart.choosePlaylist(activity)
        val hero = AppStart.item(activity, "Les Jardins de Mars")
        val kept = AppStart.item(activity, "Midnight Orchard")
        // The favourite and the progress are stored before Main is opened, so Home's first load
        // already has the Favorites row and the resume row.
        runBlocking { AppStart.graph(activity).playlistRepository().setFavorite(kept.localId, true) }
        // Records watch progress for The Lighthouse Keeper, which the wait below expects to find
        // on Home.
        AppStart.watched(activity, AppStart.item(activity, "The Lighthouse Keeper").localId, 60_000, 120_000)
        AppStart.open(activity, Screen.Main.route)

        ComposeTree.waitFor("the hero and the rows") {
            ComposeTree.has("A botanist tries to grow the first garden on Mars.") && ComposeTree.has("Favorites") &&
                ComposeTree.has("Midnight Orchard") && ComposeTree.has("The Lighthouse Keeper")
        }
        // A playlist update right after the first load loads the rows again, and the loading ends.
        val home = activity.screenViewModel<HomeViewModel>()
        home.refresh()
        // Both loading flags must drop back to false; a refresh that left either one set would
        // time out here.
        ComposeTree.waitFor("the rows loaded again") { !home.tmdbLoading.value && !home.tmdbRowsLoading.value }
        ComposeTree.click("A botanist tries to grow the first garden on Mars.")
        ComposeTree.waitFor("the film's details") { AppStart.route(activity) == Screen.Details.route }
        val args = AppStart.navController(activity)!!.currentBackStackEntry!!.arguments!!
        // The arguments are read from the back stack entry, so this checks what navigation
        // received, not what the screen shows.
        assertEquals(listOf(hero.localId.toString(), "MOVIE", "home_hero"), listOf("id", "type", "origin").map(args::getString))
    }

    /** The active playlist is the stand-in's expired Xtream account (expired / expired): Home shows the banner. */
    @Test
    fun anExpiredXtreamAccountShowsTheExpiredBanner() {
        val activity = AppStart.launch(MainActivity::class.java)
        runBlocking {
            // No choosePlaylist here: this is the only profile the test adds, and its username and
            // password are the ones the server answers as expired.
            AppStart.graph(activity).sessionRepository().addProfile(Profile(id = "old", name = "Old", color = 0, loginType = LoginType.XTREAM,
                xtreamBaseUrl = AppStart.xtream, xtreamUsername = "expired", xtreamPassword = "expired"))
        }
        AppStart.open(activity, Screen.Main.route)
        ComposeTree.waitFor("the expired banner") { ComposeTree.has("This playlist has expired.") }
    }

    /** The switch button makes another playlist active, and Home shows its content. */
    @Test
    fun theSwitchButtonMakesAnotherPlaylistActive() {
        val activity = AppStart.launch(MainActivity::class.java)
        AppStart.choosePlaylist(activity)
        val graph = AppStart.graph(activity)
        runBlocking {
            graph.sessionRepository().addProfile(
                Profile(id = "p2", name = "Second", color = 0, loginType = LoginType.M3U, m3uUrl = AppStart.standIn().m3uUrl()),
                makeActive = false,
            )
        }
        AppStart.open(activity, Screen.Main.route)

        ComposeTree.waitFor("the first playlist's rows") { ComposeTree.has("Recent movies") }
        ComposeTree.tapIcon("Switch playlist")
        ComposeTree.click("Second")
        ComposeTree.waitFor("the second playlist active") { runBlocking { graph.sessionRepository().activeProfile.first()?.id } == "p2" }
        // Given 60 s, since the switch imports the second playlist's content first. Every recent
        // movie must carry profileId p2, so rows left from the first playlist cannot pass.
        ComposeTree.waitFor("its content imported, and on Home", 60_000) {
            val recent = activity.screenViewModel<HomeViewModel>().recentMovies.value
            recent.isNotEmpty() && recent.all { it.profileId == "p2" } && ComposeTree.has("Recent movies")
        }
    }
}
