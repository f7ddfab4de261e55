package com.jalranor.powtv_mobile.ui.screens

import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.Shadows.shadowOf
import com.jalranor.powtv_mobile.R
import android.os.Environment
import android.app.Application
import android.Manifest
import androidx.navigation.compose.rememberNavController
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.ui.screens.details.DetailsScreen
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DetailsScreenTest {
    private val graph = ScreensGraph()

    @After
    fun tearDown() = graph.close()

    /** P18: a series' synopsis and episodes; favourite, an episode marked watched by a long press, and one played. */
    @Test
    fun seriesDetailsShowEpisodesAndActOnThem() {
        graph.activePlaylist()
        graph.app.route = graph::seriesInfo
        val (show) = graph.items(graph.series("Harbour Lights", "301"))
        val player = graph.globalPlayer()
        val details = graph.details(show)
        showScreen(details, player, graph.traktSheet()) {
            DetailsScreen(rememberNavController(), viewModel = details, playerViewModel = player)
        }

        ComposeTree.waitFor("the series and its episodes") {
            ComposeTree.has("Harbour Lights") && ComposeTree.has("a missing boat") && ComposeTree.has("Fog Bank")
        }
        assertTrue(ComposeTree.has("Season 1"))

        clickLabelled("Not in favorites")
        ComposeTree.waitFor("the series in the favourites") {
            runBlocking { graph.app.db.playlistDao().getAllItems("x1").single().isFavorite }
        }
        ComposeTree.waitFor("the favourite heart") { labelled("In favorites").isNotEmpty() }

        longClick("Low Tide")
        ComposeTree.waitFor("the episode marked watched") {
            runBlocking { graph.playback.recents.first().any { it.localId == show.localId && it.episodeId == 30101 && it.watched } }
        }

        ComposeTree.click("Fog Bank")
        val state = player.playerState.value
        assertEquals("${graph.base}/series/u/p/30102.mp4", state.url)
        assertEquals(show.localId, state.localId)
        assertEquals("301", state.seriesId)
        assertEquals(30102, state.episodeId)
    }

    /** P27: the download button of a film's details queues the film for offline viewing. */
    @Test
    fun aFilmIsDownloadedFromItsDetails() {
        graph.activePlaylist()
        val (film) = graph.items(graph.movie("The Lighthouse Keeper", "201"))
        ShadowStatFs.registerStats(graph.context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)!!, 1_000_000, 1_000_000, 1_000_000)
        shadowOf(graph.context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val details = graph.details(film)
        showScreen(details, graph.globalPlayer(), graph.traktSheet()) {
            DetailsScreen(rememberNavController(), viewModel = details, playerViewModel = graph.globalPlayer())
        }
        ComposeTree.waitFor("the film") { labelled("Download").isNotEmpty() }

        clickLabelled("Download")
        ComposeTree.waitFor("the download queued") { graph.downloads.getDownload("movie_local_${film.localId}") != null }
        val queued = graph.downloads.getDownload("movie_local_${film.localId}")!!
        assertEquals("The Lighthouse Keeper" to film.localId, queued.metadata?.title to queued.metadata?.localItemId)
        assertEquals(graph.context.getString(R.string.download_started), ShadowToast.getTextOfLatestToast())
    }
}
