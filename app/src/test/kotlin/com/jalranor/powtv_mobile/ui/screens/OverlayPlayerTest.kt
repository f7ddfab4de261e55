package com.jalranor.powtv_mobile.ui.screens

import android.content.Intent
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.data.json
import com.jalranor.powtv_mobile.ui.screens.player.OverlayPlayer
import com.jalranor.powtv_mobile.ui.screens.player.PipCoordinator
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class OverlayPlayerTest {
    private val graph = ScreensGraph()
    private val player = graph.globalPlayer()
    private val settings = graph.playerSettings()

    @After
    fun tearDown() {
        PipCoordinator.systemPipRequested = false
        graph.close()
    }

    private fun showPlayer() = showScreen(player, settings) { OverlayPlayer(viewModel = player, settings = settings) }

    /** P20: an episode resumes where it stopped; the episodes panel plays another; collapse, expand and close. */
    @Test
    fun episodeResumesSwitchesFromThePanelAndCollapses() {
        graph.activePlaylist()
        graph.app.route = graph::seriesInfo
        val (show) = graph.items(graph.series("Harbour Lights", "301"))
        runBlocking { graph.playback.upsertProgress(show.localId, 120_000L, 2_760_000L, System.currentTimeMillis(), "301", 30102) }
        val activity = showPlayer().get()

        player.play("${graph.base}/series/u/p/30102.mp4", show.localId, "301", 30102)
        ComposeTree.waitFor("the player on the episode's title") { ComposeTree.has("Harbour Lights") }
        ComposeTree.waitFor("the player to resume at 2:00") { shownPlayer(activity)?.currentPosition == 120_000L }

        clickLabelled("Episodes")
        ComposeTree.waitFor("the episodes panel") { ComposeTree.has("Low Tide") }
        ComposeTree.click("Low Tide")
        assertEquals(30101, player.playerState.value.episodeId)
        assertEquals("${graph.base}/series/u/p/30101.mp4", player.playerState.value.url)
        ComposeTree.waitFor("the player on the chosen episode") {
            shownPlayer(activity)?.currentMediaItem?.localConfiguration?.uri?.toString() == "${graph.base}/series/u/p/30101.mp4"
        }

        clickLabelled("Collapse")
        assertTrue(player.playerState.value.isMinimized)
        ComposeTree.click("Expand")
        assertFalse(player.playerState.value.isMinimized)
        clickLabelled("Fermer")
        assertFalse(player.playerState.value.isVisible)
        assertTrue(playerViews().isEmpty())
    }

    /** P21: subtitles found on OpenSubtitles for the film are downloaded and loaded into the player. */
    @Test
    fun onlineSubtitlesAreFoundAndLoaded() {
        graph.activePlaylist()
        val searches = mutableListOf<RecordedRequest>()
        graph.app.route = { r: RecordedRequest ->
            when (r.requestUrl!!.encodedPath) {
                "/api/v1/subtitles" -> {
                    searches += r
                    json("""{"data":[{"attributes":{"language":"en","release":"The.Lighthouse.Keeper.2019.1080p.WEB",
                        "download_count":1520,"files":[{"file_id":7000101,"file_name":"keeper.en.srt"}]}}]}""")
                }
                "/api/v1/download" -> json("""{"link":"${graph.base}/files/7000101.srt"}""")
                "/files/7000101.srt" -> MockResponse().setBody("1\n00:00:01,000 --> 00:00:03,000\nHello keeper\n")
                else -> null
            }
        }
        val (film) = graph.items(graph.movie("The Lighthouse Keeper", "201", tmdbId = 900101))
        val activity = showPlayer().get()
        player.play(film.streamUrl, film.localId)
        ComposeTree.waitFor("the player") { ComposeTree.has("The Lighthouse Keeper") && shownPlayer(activity)?.currentMediaItem != null }

        clickLabelled("Sous-titres")
        ComposeTree.click("Online")
        ComposeTree.waitFor("the online results") { ComposeTree.has("The.Lighthouse.Keeper.2019.1080p.WEB") }
        assertEquals("900101", searches.single().requestUrl!!.queryParameter("tmdb_id"))
        ComposeTree.click("The.Lighthouse.Keeper.2019.1080p.WEB")
        ComposeTree.waitFor("the subtitles loaded") { ShadowToast.getTextOfLatestToast() == "Subtitles loaded" }

        val subtitle = shownPlayer(activity)!!.currentMediaItem!!.localConfiguration!!.subtitleConfigurations.single()
        assertTrue(subtitle.uri.toString().endsWith("os_7000101.srt"))
        assertEquals(film.streamUrl, shownPlayer(activity)!!.currentMediaItem!!.localConfiguration!!.uri.toString())
    }

    /** P23: leaving the app pauses playback, unless background audio is on or the system PiP was requested. */
    @Test
    fun leavingTheAppPausesUnlessBackgroundAudioOrPip() {
        graph.activePlaylist()
        val (film) = graph.items(graph.movie("The Lighthouse Keeper", "201"))
        val controller = showPlayer()
        player.play(film.streamUrl, film.localId)
        ComposeTree.waitFor("playback to start") { shownPlayer(controller.get())?.playWhenReady == true }

        controller.pause().stop()
        ComposeTree.settle(500)
        assertFalse(shownPlayer(controller.get())!!.playWhenReady)

        controller.start().resume()
        runBlocking { graph.app.settings.setBackgroundAudioEnabled(true) }
        ComposeTree.settle(500)
        shownPlayer(controller.get())!!.play()
        controller.pause().stop()
        ComposeTree.settle(500)
        assertTrue(shownPlayer(controller.get())!!.playWhenReady)

        controller.start().resume()
        runBlocking { graph.app.settings.setBackgroundAudioEnabled(false) }
        ComposeTree.settle(500)
        PipCoordinator.systemPipRequested = true
        controller.pause().stop()
        ComposeTree.settle(500)
        assertTrue(shownPlayer(controller.get())!!.playWhenReady)
    }

    /** P24: with "other player" as engine, the stream goes to the app chooser and the built-in player closes. */
    @Test
    fun externalEngineHandsTheStreamToAnotherApp() {
        graph.activePlaylist()
        val (film) = graph.items(graph.movie("The Lighthouse Keeper", "201"))
        runBlocking { graph.app.settings.setDecoderMode(3) }
        val activity = showPlayer().get()
        ComposeTree.settle(500)

        player.play(film.streamUrl, film.localId)
        ComposeTree.waitFor("the built-in player to close") { !player.playerState.value.isVisible }

        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(film.streamUrl, view.dataString)
        assertNull(shownPlayer(activity))
    }
}
