package com.jalranor.powtv_mobile.tv.ui.screens.multiview

import android.view.KeyEvent
import com.jalranor.powtv_mobile.AppStart
import com.jalranor.powtv_mobile.AppTest
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.tv.MainActivity
import com.jalranor.powtv_mobile.tv.TV_QUALIFIERS
import com.jalranor.powtv_mobile.ui.navigation.Screen
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The multi-view, started from live TV over the stand-in's playlist. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV_QUALIFIERS)
class TvMultiViewTest : AppTest() {

    @Test
    fun twoChannelsPickedFromLiveTvPlaySideBySideAndAPaneIsRemoved() {
        val activity = AppStart.launch(MainActivity::class.java)
        AppStart.choosePlaylist(activity)
        AppStart.open(activity, Screen.LiveTv.route)
        ComposeTree.waitFor("the live channels") { ComposeTree.has("UK: Stub Sports 2") && ComposeTree.has("Multiview") }

        // The picker lists one row per channel; two picks and Menu start the grid.
        ComposeTree.click("Multiview")
        ComposeTree.waitFor("the multi-view picker's channels") {
            ComposeTree.has("Select at least 2 channels") && ComposeTree.nodes().count { ComposeTree.textOf(it) == "UK: Stub Sports 2" } >= 2
        }
        ComposeTree.clickLast("FR: Canal Météo")
        ComposeTree.clickLast("UK: Stub Sports 2")
        ComposeTree.waitFor("two channels picked") { ComposeTree.has("Start multiview (2 channels)") }
        // With the cursor in the picker, the remote's Menu starts them.
        ComposeTree.focus("Start multiview (2 channels)")
        ComposeTree.press(KeyEvent.KEYCODE_MENU)
        ComposeTree.waitFor("the two panes") {
            !ComposeTree.has("Start multiview") && ComposeTree.has("FR: Canal Météo") && ComposeTree.has("UK: Stub Sports 2")
        }

        // Menu opens the pane's options; the third removes a pane.
        ComposeTree.cursorOn("FR: Canal Météo")
        ComposeTree.press(KeyEvent.KEYCODE_MENU)
        ComposeTree.waitFor("the pane menu") { ComposeTree.has("Full screen") && ComposeTree.has("Remove") }
        ComposeTree.press(KeyEvent.KEYCODE_DPAD_DOWN)
        ComposeTree.press(KeyEvent.KEYCODE_DPAD_DOWN)
        ComposeTree.press(KeyEvent.KEYCODE_DPAD_CENTER)
        ComposeTree.waitFor("one pane left") { !ComposeTree.has("Remove") && ComposeTree.has("FR: Canal Météo") }
        assertFalse(ComposeTree.has("UK: Stub Sports 2"))

        // OK shows the pane full screen, Back returns to the grid, Back again leaves multi-view.
        ComposeTree.press(KeyEvent.KEYCODE_DPAD_CENTER)
        ComposeTree.waitFor("the full-screen pane") { ComposeTree.has("Back or Left: return to the grid") }
        ComposeTree.press(KeyEvent.KEYCODE_BACK)
        ComposeTree.press(KeyEvent.KEYCODE_BACK)
        ComposeTree.waitFor("back to live TV") { ComposeTree.has("Full guide") }
    }
}
