package com.jalranor.powtv_mobile.tv.ui.screens.player

import android.view.KeyEvent
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.jalranor.powtv_mobile.AppStart
import com.jalranor.powtv_mobile.AppTest
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.ComposeTree.has
import com.jalranor.powtv_mobile.ComposeTree.press
import com.jalranor.powtv_mobile.ComposeTree.waitFor
import com.jalranor.powtv_mobile.screenViewModel
import com.jalranor.powtv_mobile.tv.MainActivity
import com.jalranor.powtv_mobile.tv.TV_QUALIFIERS
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.screens.player.PlayerViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The TV player as the app opens it, with its view models from the app's graph. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV_QUALIFIERS)
class TvPlayerScreenTest : AppTest() {

    private fun playerView() = ComposeTree.views().filterIsInstance<PlayerView>().firstOrNull()

    @Test
    fun aChannelPlayedFromSearchHasSubtitleAspectAndRecordingActionsAndBackLeavesIt() {
        val activity = AppStart.launch(MainActivity::class.java)
        AppStart.choosePlaylist(activity)
        AppStart.open(activity, Screen.Search.route)
        waitFor("the search page") { has("Search movies, series, channels") }
        ComposeTree.type("Search movies, series, channels", "Stub")
        waitFor("the channel found") { has("UK: Stub Sports 2") }
        ComposeTree.click("UK: Stub Sports 2")
        waitFor("the player") { AppStart.route(activity)!!.startsWith("player/") && playerView()?.player != null }
        // The player screen's view models come from the graph.
        activity.screenViewModel<PlayerViewModel>()
        val player = activity.screenViewModel<GlobalPlayerViewModel>()

        // OK shows the buttons (play/pause, audio, subtitles, aspect, record, info); right x2 the subtitles, OK opens their menu.
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        repeat(2) { press(KeyEvent.KEYCODE_DPAD_RIGHT) }
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        waitFor("the subtitle menu") { has("Subtitle size : Normal") && has("Online subtitles") }

        // Off, Online subtitles, size, colour: the size entry cycles the setting and keeps the menu open.
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        waitFor("the larger subtitles") { has("Subtitle size : Large") && player.subtitleSize.value == 22 }

        // Left closes the menu; the next button is the aspect ratio, whose second entry is Zoom.
        press(KeyEvent.KEYCODE_DPAD_LEFT)
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        waitFor("the aspect menu") { has("Aspect ratio") && has("Stretch") }
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        waitFor("the picture zoomed") { playerView()?.resizeMode == AspectRatioFrameLayout.RESIZE_MODE_ZOOM }

        // The next button records the channel: the recording service starts on its stream.
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        val started = shadowOf(activity.application).nextStartedService
        assertEquals("com.jalranor.powtv.dvr.START", started?.action)
        assertEquals(AppStart.item(activity, "UK: Stub Sports 2").streamUrl, started?.getStringExtra("url"))

        // Back hides the controls, then leaves for the search.
        press(KeyEvent.KEYCODE_BACK)
        press(KeyEvent.KEYCODE_BACK)
        press(KeyEvent.KEYCODE_BACK)
        waitFor("the search again") { AppStart.route(activity) == Screen.Search.route }
    }
}
