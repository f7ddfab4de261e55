package com.jalranor.powtv_mobile.start

import android.view.KeyEvent
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.test.core.app.ApplicationProvider
import android.content.Context
import com.jalranor.powtv.stubs.StubServer
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.MainActivity
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer

/**
 * The app asks the stand-in's check-update at start (its latest build is 120, builds under 100 must
 * update) and shows what it answers over its screens.
 */
@RunWith(RobolectricTestRunner::class)
class UpdateDialogTest {

    companion object {
        private lateinit var server: StubServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = StubServer.start(0)
            server.applySystemProperties()
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            server.stop()
            server.systemProperties().keys.forEach(System::clearProperty)
        }
    }

    private var controller: ActivityController<MainActivity>? = null

    /**
     * The app is closed while its looper runs, so that the dialog it leaves goes with it: a window
     * outliving its screen would stall the screens of later tests.
     */
    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        runMainLooper(500)
        ComposeTree.closeAll()
    }

    /** Starts the app as build [versionCode], and waits for its update dialog. */
    private fun startAsBuild(versionCode: Long) {
        val context = ApplicationProvider.getApplicationContext<Context>()
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).longVersionCode = versionCode
        ShadowChoreographer.setPaused(true)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        awaitMain("the update dialog") { ComposeTree.has("Update available") && ComposeTree.has("Stand-in build") }
    }

    private fun tap(text: String) {
        generateSequence(ComposeTree.find(text)) { it.parent }.first { it.config.contains(SemanticsActions.OnClick) }
            .config[SemanticsActions.OnClick].action!!.invoke()
        runMainLooper(500)
    }

    /** Presses Back in the window on top (the dialog). */
    private fun pressBack() {
        val top = ComposeTree.windows().last()
        top.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        top.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        runMainLooper(500)
    }

    // P32: an optional update is offered with its notes, and can be put off.
    @Test
    fun anOptionalUpdateIsShownAndCanBePutOff() {
        startAsBuild(110)
        assertTrue(ComposeTree.has("A new version of POWTV is available."))
        tap("Cancel")
        awaitMain("the dialog closed") { !ComposeTree.has("Update available") }
    }

    // P32: a mandatory update has no way out: no cancel, and Back leaves it shown.
    @Test
    fun aMandatoryUpdateCannotBeDismissed() {
        startAsBuild(90)
        assertTrue(ComposeTree.has("This update is required to keep using POWTV."))
        assertFalse(ComposeTree.has("Cancel"))
        pressBack()
        assertTrue(ComposeTree.has("Update available") && ComposeTree.has("Update now"))
    }
}
