/*
 * Launches MainActivity, chooses a playlist and opens the details route of the series Harbour
 * Lights. It then checks the screen's texts, makes the series a favourite, marks one episode
 * watched and plays another. Each result is read from the playlist repository, DetailsViewModel or
 * the global player view model.
 */
package com.jalranor.powtv_mobile.ui.screens

import com.jalranor.powtv_mobile.AppStart
import com.jalranor.powtv_mobile.AppTest
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.MainActivity
import com.jalranor.powtv_mobile.screenViewModel
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.viewmodel.DetailsViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DetailsScreenTest : AppTest() {

    /** A series' synopsis and episodes; favourite, an episode marked watched by a long press, and one played. */
    @Test
    fun seriesDetailsShowEpisodesAndActOnThem() {
        val activity = AppStart.launch(MainActivity::class.java)
        AppStart.choosePlaylist(activity)
        val show = AppStart.item(activity, "Harbour Lights")
        // The route takes the item's localId as a string and the type SERIES.
        AppStart.open(activity, Screen.Details.createRoute(show.localId.toString(), "SERIES"))

        ComposeTree.waitFor("the series and its episodes") {
            ComposeTree.has("Harbour Lights") && ComposeTree.has("a missing boat") && ComposeTree.has("Fog Bank")
        }
        assertTrue(ComposeTree.has("Season 1"))

        ComposeTree.tapIcon("Not in favorites")
        val playlists = AppStart.graph(activity).playlistRepository()
        // Waits on both the stored favourites and the icon, so both the repository write and the
        // redrawn heart are checked.
        ComposeTree.waitFor("the series in the favourites") { runBlocking { playlists.getFavorites().first() }.any { it.localId == show.localId } }
        ComposeTree.waitFor("the favourite heart") { ComposeTree.icons("In favorites").isNotEmpty() }

        val details = activity.screenViewModel<DetailsViewModel>()
        ComposeTree.longClick("Low Tide")
        // first of the summary is the watched count, expected to be 1 after the single long press.
        ComposeTree.waitFor("the episode marked watched") { details.episodesWatchedSummary.value.first == 1 }

        ComposeTree.click("Fog Bank")
        val state = activity.globalPlayerViewModel.playerState.value
        // Read right after the click with no wait: the URL sits under AppStart.xtream and ends in
        // episode id 30102. The state links the item's localId, series id 301 and that episode.
        assertEquals("${AppStart.xtream}/series/demo/demo/30102.mp4", state.url)
        assertEquals(listOf(show.localId, "301", 30102), listOf(state.localId, state.seriesId, state.episodeId))
    }
}
