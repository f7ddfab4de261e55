package com.jalranor.powtv_mobile.start

import android.view.KeyEvent
import com.jalranor.powtv_mobile.AppStart
import com.jalranor.powtv_mobile.AppTest
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.ComposeTree.has
import com.jalranor.powtv_mobile.MainActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app asks the stand-in's check-update at start (its latest build is 120, builds under 100 must
 * update) and shows what it answers over its screens.
 */
@RunWith(RobolectricTestRunner::class)
class UpdateDialogTest : AppTest() {

    /** Starts the app as build [versionCode], and waits for its update dialog. */
    private fun startAsBuild(versionCode: Long) {
        AppStart.launch(MainActivity::class.java, versionCode)
        ComposeTree.waitFor("the update dialog") { has("Update available") && has("Stand-in build") }
    }

    // An optional update is offered with its notes, and can be put off.
    @Test
    fun anOptionalUpdateIsShownAndCanBePutOff() {
        startAsBuild(110)
        assertTrue(has("A new version of POWTV is available."))
        ComposeTree.click("Cancel")
        ComposeTree.waitFor("the dialog closed") { !has("Update available") }
    }

    // A mandatory update has no way out: no cancel, and Back leaves it shown.
    @Test
    fun aMandatoryUpdateCannotBeDismissed() {
        startAsBuild(90)
        assertTrue(has("This update is required to keep using POWTV."))
        assertFalse(has("Cancel"))
        ComposeTree.press(KeyEvent.KEYCODE_BACK)
        assertTrue(has("Update available") && has("Update now"))
    }
}
