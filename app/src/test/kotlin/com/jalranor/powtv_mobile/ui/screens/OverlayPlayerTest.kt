package com.jalranor.powtv_mobile.ui.screens

import android.content.Intent
import androidx.media3.ui.PlayerView
import com.jalranor.powtv_mobile.AppStart
import com.jalranor.powtv_mobile.AppTest
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.MainActivity
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.screens.player.PipCoordinator
import kotlinx.coroutines.runBlocking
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

/** The app's player over its screens, started from a title's details, over the stand-in's playlist. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class OverlayPlayerTest : AppTest() {

    @After
    fun tearDown() {
        PipCoordinator.systemPipRequested = false
    }

    private fun player() = ComposeTree.views().filterIsInstance<PlayerView>().firstOrNull()?.player

    /** The app behind its gate, its playlist chosen, at the details of [name]. */
    private fun details(name: String, type: String): MainActivity {
        val activity = AppStart.launch(MainActivity::class.java)
        AppStart.choosePlaylist(activity)
        AppStart.open(activity, Screen.Details.createRoute(AppStart.item(activity, name).localId.toString(), type))
        return activity
    }

    /** Plays the film of the details shown. */
    private fun playFilm() {
        ComposeTree.waitFor("the film's details") { ComposeTree.has("Start") }
        ComposeTree.click("Start")
    }

    /**
     * An episode played from its details; the episodes panel plays another; collapse, expand and close.
     * (The stand-in's streams last two seconds: too short for a resume, which needs three.)
     */
    @Test
    fun anEpisodeSwitchesFromThePanelAndCollapses() {
        val show = details("Harbour Lights", "SERIES")
        ComposeTree.waitFor("the episodes") { ComposeTree.has("Fog Bank") }
        ComposeTree.click("Fog Bank")
        val state = show.globalPlayerViewModel.playerState
        ComposeTree.waitFor("the player on the episode") { player()?.currentMediaItem?.localConfiguration?.uri?.toString()?.endsWith("/30102.mp4") == true }

        ComposeTree.tapIcon("Episodes")
        ComposeTree.waitFor("the episodes panel") { ComposeTree.has("Low Tide") }
        ComposeTree.click("Low Tide")
        assertEquals(30101, state.value.episodeId)
        assertEquals("${AppStart.xtream}/series/demo/demo/30101.mp4", state.value.url)
        ComposeTree.waitFor("the player on the chosen episode") {
            player()?.currentMediaItem?.localConfiguration?.uri?.toString() == state.value.url
        }

        ComposeTree.tapIcon("Collapse")
        assertTrue(state.value.isMinimized)
        ComposeTree.click("Expand")
        assertFalse(state.value.isMinimized)
        ComposeTree.tapIcon("Fermer")
        assertFalse(state.value.isVisible)
        assertNull(player())
    }

    /** Subtitles found on OpenSubtitles for the film are downloaded and loaded into the player. */
    @Test
    fun onlineSubtitlesAreFoundAndLoaded() {
        details("The Lighthouse Keeper", "MOVIE")
        playFilm()
        ComposeTree.waitFor("the player") { player()?.currentMediaItem != null }

        ComposeTree.tapIcon("Sous-titres")
        ComposeTree.click("Online")
        ComposeTree.waitFor("the online results") { ComposeTree.has("The.Lighthouse.Keeper.2019.1080p.WEB") }
        ComposeTree.click("The.Lighthouse.Keeper.2019.1080p.WEB")
        ComposeTree.waitFor("the subtitles loaded") { ShadowToast.getTextOfLatestToast() == "Subtitles loaded" }
        val subtitle = player()!!.currentMediaItem!!.localConfiguration!!.subtitleConfigurations.single()
        assertTrue(subtitle.uri.toString().endsWith("os_7000101.srt"))
    }

    /** Plays the film "The Lighthouse Keeper" from its details. */
    private fun playing(): MainActivity {
        val activity = details("The Lighthouse Keeper", "MOVIE")
        playFilm()
        ComposeTree.waitFor("playback to start") { player()?.playWhenReady == true }
        return activity
    }

    /** The user leaves the app (home) and comes back: whether the film played on while the app was away. */
    private fun leaveAndCome(activity: MainActivity): Boolean {
        val controller = AppStart.controller(activity)
        controller.userLeaving().pause().stop()
        ComposeTree.settle(500)
        val playing = player()!!.playWhenReady
        controller.start().resume()
        ComposeTree.settle(500)
        player()!!.play()
        return playing
    }

    // On a new install (no setting stored), leaving the app while a film plays puts it in picture-in-picture, playing on.
    @Test
    fun leavingWhileAFilmPlaysEntersPictureInPicture() {
        val activity = playing()
        assertTrue(leaveAndCome(activity))
        assertTrue(activity.isInPictureInPictureMode)
    }

    // With picture-in-picture off in the settings, leaving pauses the film, unless background audio is on.
    @Test
    fun withPipOffLeavingPausesUnlessBackgroundAudio() {
        val activity = playing()
        runBlocking { activity.settingsRepository.setPipEnabled(false) }
        ComposeTree.waitFor("the setting read by the activity") { !activity.isPipEnabled }
        assertFalse(leaveAndCome(activity))
        assertFalse(activity.isInPictureInPictureMode)
        runBlocking { activity.settingsRepository.setBackgroundAudioEnabled(true) }
        assertTrue(leaveAndCome(activity))
    }

    /** With "other player" as engine, the stream goes to the app chooser and the built-in player closes. */
    @Test
    fun externalEngineHandsTheStreamToAnotherApp() {
        val activity = details("The Lighthouse Keeper", "MOVIE")
        runBlocking { activity.settingsRepository.setDecoderMode(3) }
        playFilm()
        ComposeTree.waitFor("the built-in player to close") { !activity.globalPlayerViewModel.playerState.value.isVisible }

        // (The start asked for the notification permission first.)
        val chooser = generateSequence { shadowOf(activity).nextStartedActivity }.first { it.action == Intent.ACTION_CHOOSER }
        @Suppress("DEPRECATION")
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(AppStart.item(activity, "The Lighthouse Keeper").streamUrl, view.dataString)
        assertNull(player())
    }
}
