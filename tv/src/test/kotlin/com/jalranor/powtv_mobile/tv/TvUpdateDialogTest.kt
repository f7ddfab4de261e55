/*
 * Launches the TV app as a given build number and checks the update dialog it shows. Every test
 * goes through startAsBuild first, so the dialog is drawn before any assertion runs.
 */
package com.jalranor.powtv_mobile.tv

import android.view.KeyEvent
import com.jalranor.powtv_mobile.AppStart
import com.jalranor.powtv_mobile.AppTest
import com.jalranor.powtv_mobile.ComposeTree.click
import com.jalranor.powtv_mobile.ComposeTree.has
import com.jalranor.powtv_mobile.ComposeTree.press
import com.jalranor.powtv_mobile.ComposeTree.waitFor
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The update dialog the TV app shows from the stand-in's check-update (latest build 120, under 100 must update). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV_QUALIFIERS)
class TvUpdateDialogTest : AppTest() {

    private fun startAsBuild(versionCode: Long) {
        AppStart.launch(MainActivity::class.java, versionCode)
        // The wait ends only once both the title and the build text are drawn.
        waitFor("the update dialog") { has("New update") && has("Stand-in build") }
    }

    @Test
    fun anOptionalUpdateIsShownAndCanBePutOff() {
        // 110 is below the latest build but not below the required minimum, so the dialog is
        // optional.
        startAsBuild(110)
        assertTrue(has("A new version of POWTV is available."))
        click("Later")
        waitFor("the dialog closed") { !has("New update") }
    }

    @Test
    fun aMandatoryUpdateCannotBeDismissed() {
        startAsBuild(90)
        assertTrue(has("This update is required to keep using POWTV."))
        assertFalse(has("Later"))
        // After Back, the next check expects the title and Update now still shown.
        press(KeyEvent.KEYCODE_BACK)
        assertTrue(has("New update") && has("Update now"))
    }
}
