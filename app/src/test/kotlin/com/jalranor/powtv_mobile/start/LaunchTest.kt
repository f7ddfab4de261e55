package com.jalranor.powtv_mobile.start

import com.jalranor.powtv.stubs.StubServer
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.MainActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer

/** The phone app's start against the stand-in server, whose licence check always refuses. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {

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

    @Test
    fun theSplashHandsOverToTheExpiredLicenceScreenWhoseRetryChecksAgainAndStaysThere() {
        ShadowChoreographer.setPaused(true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val harness = StartHarness(activity)

        val shown = harness.follow(quietMillis = 6_000, maxMillis = 60_000)

        assertEquals(listOf("splash", "expired"), shown.map { it.route })
        assertTrue(shown[0].texts.toString(), "MEDIA PORTAL" in shown[0].texts)
        val expired = shown[1].texts
        for (text in listOf("Activation required", "Retry", "Buy a licence", "Enter the new security key", "Confirm")) {
            assertTrue("\"$text\" on $expired", text in expired)
        }

        // The licence is checked again on Retry, and refused again: the screen stays.
        val verdictAt = activity.deviceRepository.licenceRecueLe.value
        ComposeTree.click("Retry")
        awaitMain("a new licence verdict") { activity.deviceRepository.licenceRecueLe.value > verdictAt }
        harness.run(2_000)
        assertEquals("expired", harness.route())
        assertTrue(ComposeTree.has("Activation required"))
    }
}
