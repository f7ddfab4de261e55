package com.jalranor.powtv_mobile.tv.ui.screens.multiview

import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsActions
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.tv.ui.screens.LiveHarness
import com.jalranor.powtv_mobile.tv.ui.screens.livetv.TvLiveTvScreen
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-television")
class TvMultiViewTest {
    private val h = LiveHarness()

    @After
    fun tearDown() = h.close()

    /** Clicks the last node showing [text]: the picker is drawn over the live panel. */
    private fun clickLast(text: String) {
        var node = ComposeTree.nodes().lastOrNull { ComposeTree.textOf(it) == text }
            ?: throw AssertionError("No \"$text\"; the screen shows ${ComposeTree.texts()}")
        while (!node.config.contains(SemanticsActions.OnClick)) node = node.parent!!
        node.config[SemanticsActions.OnClick].action!!.invoke()
        ComposeTree.settle(500)
    }

    @Test
    fun twoChannelsPickedFromLiveTvPlaySideBySideAndAPaneIsRemoved() {
        h.seed()
        val activity = h.show { TvLiveTvScreen(onPlayChannel = {}) }
        h.waitFor("the live channels") { ComposeTree.has("Sport Plus") && ComposeTree.has("Multiview") }

        // The picker lists one row per channel (variants grouped); two picks start the grid.
        ComposeTree.click("Multiview")
        h.waitFor("the multi-view picker's channels") {
            ComposeTree.has("Select at least 2 channels") && ComposeTree.nodes().count { ComposeTree.textOf(it) == "Sport Plus" } >= 2
        }
        clickLast("News 24 FHD")
        clickLast("Sport Plus")
        h.waitFor("two channels picked") { ComposeTree.has("Start multiview (2 channels)") }
        clickLast("Start multiview (2 channels)")
        h.waitFor("the two panes") {
            ComposeTree.has("Sound follows the selected channel") && ComposeTree.has("News 24 FHD") && ComposeTree.has("Sport Plus")
        }

        // Menu opens the pane's options; the third removes a pane.
        h.press(activity, KeyEvent.KEYCODE_MENU)
        h.waitFor("the pane menu") { ComposeTree.has("Full screen") && ComposeTree.has("Remove") }
        h.press(activity, KeyEvent.KEYCODE_DPAD_DOWN)
        h.press(activity, KeyEvent.KEYCODE_DPAD_DOWN)
        h.press(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        h.waitFor("one pane left") { !ComposeTree.has("Remove") && ComposeTree.has("News 24 FHD") }
        assertFalse(ComposeTree.has("Sport Plus"))

        // OK shows the pane full screen, Back returns to the grid, Back again leaves multi-view.
        h.press(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        h.waitFor("the full-screen pane") { ComposeTree.has("Back or Left: return to the grid") }
        h.press(activity, KeyEvent.KEYCODE_BACK)
        h.press(activity, KeyEvent.KEYCODE_BACK)
        h.waitFor("back to live TV") { ComposeTree.has("Full guide") }
    }
}
