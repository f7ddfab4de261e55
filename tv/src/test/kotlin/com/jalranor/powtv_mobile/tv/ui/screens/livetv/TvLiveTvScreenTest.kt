package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsActions
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.tv.ui.screens.LiveHarness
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
@Config(qualifiers = "w960dp-h540dp-television")
class TvLiveTvScreenTest {
    private val h = LiveHarness()

    @After
    fun tearDown() = h.close()

    @Test
    fun categoryRailChannelsVariantsFavouritesGuideAndZapping() {
        h.seed()
        val activity = h.show { TvLiveTvScreen(onPlayChannel = {}) }

        // The rail lists the playlist's categories; the channels of the selected one (All) show the
        // two qualities of News 24 on one row, with the programmes of the first channel.
        h.waitFor("the category rail") { ComposeTree.has("Sport") && ComposeTree.has("Sport Plus") }
        h.waitFor("the variants grouped on one row") { ComposeTree.has("News 24 FHD") && !ComposeTree.has("News 24 HD") }
        h.waitFor("the guide of News 24") { ComposeTree.has("Morning News") && ComposeTree.has("Weather") }

        // A channel with two qualities asks which one; the pick plays that stream.
        ComposeTree.click("News 24 FHD")
        h.waitFor("the quality picker") { ComposeTree.has("News 24 HD") }
        ComposeTree.click("HD")
        h.waitFor("the HD variant playing") { h.live.uiState.value.playingUrlOverride == "${h.base}/live/u/p/11.ts" }
        assertEquals("News 24 FHD", h.live.uiState.value.playingChannel?.name)

        // Back on the picture opens the quick list, left the category panel, where the channel
        // reopens its picker; the best quality plays the channel's own stream.
        openCategoryPanel(activity)
        ComposeTree.click("News 24 FHD")
        h.waitFor("the quality picker again") { ComposeTree.has("News 24 HD") }
        ComposeTree.click("FHD")
        h.waitFor("the channel's own stream") {
            h.live.uiState.value.playingChannel?.name == "News 24 FHD" && h.live.uiState.value.playingUrlOverride == null
        }

        // Zapping: with the panel closed, down moves to the next channel.
        h.press(activity, KeyEvent.KEYCODE_DPAD_DOWN)
        h.waitFor("zapping to Sport Plus") { h.live.uiState.value.playingChannel?.name == "Sport Plus" }

        // The heart of a channel row marks it favourite (rows: channel, personal list, favourite).
        openCategoryPanel(activity)
        val clickable = ComposeTree.nodes().filter { it.config.contains(SemanticsActions.OnClick) }
        val row = clickable.indexOfFirst { n -> n.children.any { ComposeTree.textOf(it) == "News 24 FHD" } }
        assertTrue("the News 24 row", row >= 0)
        clickable[row + 2].config[SemanticsActions.OnClick].action!!.invoke()
        h.waitFor("News 24 in the favourites") {
            runBlocking { h.graph.playlists.getFavorites().first().map { it.name } } == listOf("News 24 FHD")
        }
    }

    private fun openCategoryPanel(activity: androidx.activity.ComponentActivity) {
        h.press(activity, KeyEvent.KEYCODE_BACK)
        h.waitFor("the quick list") { ComposeTree.has("Sport Plus") && !ComposeTree.has("Full guide") }
        h.press(activity, KeyEvent.KEYCODE_DPAD_LEFT)
        h.waitFor("the category panel") { ComposeTree.has("Full guide") }
    }
}
