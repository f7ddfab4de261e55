package com.jalranor.powtv_mobile.tv.ui.screens

import com.jalranor.powtv_mobile.AppStart
import com.jalranor.powtv_mobile.AppTest
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.tv.TV_QUALIFIERS
import com.jalranor.powtv_mobile.tv.MainActivity
import com.jalranor.powtv_mobile.ui.navigation.Screen
import java.net.URLDecoder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A series' details: its seasons and episodes, playing one, marking one watched. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV_QUALIFIERS)
class TvDetailsScreenTest : AppTest() {

    @Test
    fun aSeasonShowsItsEpisodesWhichPlayAndAreMarkedWatched() {
        val activity = AppStart.launch(MainActivity::class.java)
        AppStart.choosePlaylist(activity)
        val show = AppStart.item(activity, "Harbour Lights")
        AppStart.open(activity, Screen.Details.createRoute(show.localId.toString(), "series"))
        // The play button names the episode it starts once the first season is loaded.
        ComposeTree.waitFor("the first season") { ComposeTree.has("Play  ·  S1 · E1") && ComposeTree.has("Low Tide") && ComposeTree.has("Season 2") }
        // A long press marks an episode watched.
        ComposeTree.longClick("Low Tide")
        ComposeTree.waitFor("the watched count") { ComposeTree.has("1/5") }

        ComposeTree.click("Season 2")
        ComposeTree.waitFor("the second season") { ComposeTree.has("Spring Tide") && !ComposeTree.has("Low Tide") }
        ComposeTree.click("Spring Tide")
        ComposeTree.waitFor("the episode's player") { AppStart.route(activity) == Screen.Player.route }
        val args = AppStart.navController(activity)!!.currentBackStackEntry!!.arguments!!
        assertEquals(listOf("${AppStart.xtream}/series/demo/demo/30201.mp4", show.localId.toString(), "301", "30201"),
            listOf(URLDecoder.decode(args.getString("url"), "UTF-8"), args.getString("id"), args.getString("seriesId"), args.getString("episodeId")))
        // The episode (two seconds long here) ends, and the player leaves for the details.
        ComposeTree.waitFor("the details again") { AppStart.route(activity) == Screen.Details.route && ComposeTree.has("Spring Tide") }
    }
}
