package com.jalranor.powtv_mobile.start

import com.jalranor.powtv_mobile.AppStart
import com.jalranor.powtv_mobile.AppTest
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The phone app's start against the stand-in server, whose licence check always refuses. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest : AppTest() {

    @Test
    fun theSplashHandsOverToTheExpiredLicenceScreenWhoseRetryAndKeyEntryCheckAgainAndStayThere() {
        val activity = AppStart.start(MainActivity::class.java)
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

        // A key the stand-in doesn't know is refused and leaves the device keyless, with no verdict:
        // the screen stays (no expired <-> splash loop).
        val devices = activity.deviceRepository
        val texts = ComposeTree.texts()
        val shownKey = texts[texts.indexOf("Device key") + 1]
        submit("wrongkey1")
        val routes = mutableSetOf<String?>()
        repeat(40) { harness.run(200); routes += harness.route() }
        assertEquals(setOf("expired"), routes)
        assertNull(devices.getDeviceKey())

        // The key the screen showed, typed back in lower case (the field upper-cases it): the stand-in knows
        // it as this device's, and still refuses the licence.
        submit(shownKey.lowercase())
        awaitMain("a verdict for the key typed back") { devices.licence.value != null }
        assertEquals(shownKey, devices.getDeviceKey())
        assertEquals("expired", devices.licenseStatus.value)
        assertTrue(devices.activationRequise())
        harness.run(2_000)
        assertEquals("expired", harness.route())
    }

    /** Types [key] in the expired screen's key field and confirms it. */
    private fun submit(key: String) {
        ComposeTree.type("Device key", key)
        ComposeTree.click("Confirm")
    }
}
