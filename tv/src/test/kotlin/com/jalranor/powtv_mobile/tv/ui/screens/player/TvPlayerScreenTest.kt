package com.jalranor.powtv_mobile.tv.ui.screens.player

import android.app.Application
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.tv.ui.screens.LiveHarness
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** ExoPlayer decodes nothing under Robolectric: these drive the menus and actions, not the picture. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-television")
class TvPlayerScreenTest {
    private val h = LiveHarness()

    @After
    fun tearDown() = h.close()

    private fun playerView(v: View): PlayerView? = when (v) {
        is PlayerView -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { playerView(v.getChildAt(it)) }
        else -> null
    }

    @Test
    fun subtitleSizeAndAspectMenusThenBackTwiceLeavesAFilm() {
        h.seed()
        var backs = 0
        val activity = h.show { TvPlayerScreen(streamUrl = "${h.base}/movie/u/p/21.mkv", onBackClick = { backs++ }) }
        val key = { code: Int -> h.press(activity, code) }

        // The test server has no film: Back dismisses the playback error (and goes back once).
        h.waitFor("the playback error") { ComposeTree.has("Playback error") }
        key(KeyEvent.KEYCODE_BACK)
        assertEquals(1, backs)
        // The controls shown on arrival hide after 5 s (the delay runs in real time).
        h.waitFor("the controls hidden") { !ComposeTree.has("00:00") }

        // Down shows the controls on the seek bar, down again reaches the buttons (play/pause
        // first), right x3 the subtitles, OK opens their menu.
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        repeat(3) { key(KeyEvent.KEYCODE_DPAD_RIGHT) }
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        h.waitFor("the subtitle menu") { ComposeTree.has("Subtitle size : Normal") && ComposeTree.has("Online subtitles") }

        // Off, Online subtitles, size, colour: the size entry cycles the setting and keeps the menu open.
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        h.waitFor("the larger subtitles") { ComposeTree.has("Subtitle size : Large") }
        assertEquals(22, runBlocking { h.graph.settings.subtitleSizeSp().first() })

        // Left closes the menu; the next button is the aspect ratio, whose second entry is Zoom.
        key(KeyEvent.KEYCODE_DPAD_LEFT)
        key(KeyEvent.KEYCODE_DPAD_RIGHT)
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        h.waitFor("the aspect menu") { ComposeTree.has("Aspect ratio") && ComposeTree.has("Stretch") }
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        h.waitFor("the picture zoomed") { playerView(activity.window.decorView)?.resizeMode == AspectRatioFrameLayout.RESIZE_MODE_ZOOM }

        // Back hides the controls, the next one asks for another, the third leaves.
        key(KeyEvent.KEYCODE_BACK)
        key(KeyEvent.KEYCODE_BACK)
        assertEquals(1, backs)
        key(KeyEvent.KEYCODE_BACK)
        h.waitFor("the player left") { backs == 2 }
    }

    @Test
    fun softwareDecodingRetryThenLiveRecordingAndOnlineSubtitles() {
        h.seed()
        val activity = h.show { TvPlayerScreen(streamUrl = "${h.base}/live/u/p/13.ts", channelName = "Sport Plus") }
        val key = { code: Int -> h.press(activity, code) }

        // The failed stream offers a retry with software decoders: a new player, and the offer is gone.
        h.waitFor("the playback error") { ComposeTree.has("Use software decoding") }
        ComposeTree.click("Use software decoding")
        h.waitFor("software decoding in use") { !ComposeTree.has("Use software decoding") }
        if (ComposeTree.has("Playback error")) key(KeyEvent.KEYCODE_BACK)

        // Live: OK shows the buttons (play/pause, audio, subtitles, aspect, record, info); Record
        // starts the recording service for this stream.
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        repeat(4) { key(KeyEvent.KEYCODE_DPAD_RIGHT) }
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        val started = shadowOf(activity.application as Application).nextStartedService
        assertEquals("com.jalranor.powtv.dvr.START", started?.action)
        assertEquals("${h.base}/live/u/p/13.ts", started?.getStringExtra("url"))
        assertEquals("Sport Plus", started?.getStringExtra("name"))

        // Subtitles menu, second entry: the online subtitles dialog searches OpenSubtitles.
        key(KeyEvent.KEYCODE_DPAD_LEFT)
        key(KeyEvent.KEYCODE_DPAD_LEFT)
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        h.waitFor("the subtitle menu") { ComposeTree.has("Online subtitles") }
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        h.waitFor("the online subtitles dialog's search") {
            ComposeTree.has("Online subtitles") && !ComposeTree.has("Subtitle size") &&
                h.graph.requests().any { it.path?.contains("subtitles") == true }
        }
    }
}
