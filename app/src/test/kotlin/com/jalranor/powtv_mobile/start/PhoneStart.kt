package com.jalranor.powtv_mobile.start

import com.jalranor.powtv.stubs.StubServer
import com.jalranor.powtv_mobile.MainActivity
import java.io.File
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

/**
 * The phone app's start (README, "Start"): `bash tools/start.sh phone` runs this class alone. It is
 * not a test of the normal run (its name matches none of Surefire's test patterns).
 *
 * The stand-in server runs in this JVM and the app's clients point at it; the app's manifest gives
 * the real PowTVApplication and MainActivity, which then run as on a device: the splash decides
 * where to go. Each screen shown is printed with its texts and saved as a PNG under
 * `app/target/start/phone/`. The stand-in refuses every licence, so the start ends on the
 * expired-licence screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class PhoneStart {

    companion object {
        private lateinit var server: StubServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = StubServer.start(0)
            server.applySystemProperties()
            println("Stand-in server: ${server.baseUrl()}")
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    @Test
    fun start() {
        val out = File(System.getProperty("powtv.start.out") ?: "target/start/phone")
        out.deleteRecursively()
        // Frames run as the looper's clock moves (StartHarness.run), not all at once while the
        // activity is made visible: the splash is then seen as on a device.
        ShadowChoreographer.setPaused(true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val shown = StartHarness(activity, out).follow()
        File(out, "screens.txt").writeText(shown.joinToString("\n\n") { s ->
            "${s.route}\n" + s.texts.joinToString("\n") { "  $it" } + "\n  PNG: ${s.png?.path}"
        } + "\n")
        assertEquals("the start ends on the expired-licence screen", "expired", shown.last().route)
    }
}
