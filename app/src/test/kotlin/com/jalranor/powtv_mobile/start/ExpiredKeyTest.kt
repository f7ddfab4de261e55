package com.jalranor.powtv_mobile.start

import com.jalranor.powtv.stubs.StubServer
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.MainActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer

/** P33: a new key typed on the expired-licence screen, against the stand-in whose licence check always refuses. */
@RunWith(RobolectricTestRunner::class)
class ExpiredKeyTest {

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

    /** Types [key] in the screen's key field and confirms it. */
    private fun submit(key: String) {
        ComposeTree.type("Device key", key)
        ComposeTree.click("Confirm")
    }

    @Test
    fun aWrongKeyLeavesTheScreenInPlaceAndTheKeyShownTypedBackIsTheDevicesOwn() {
        ShadowChoreographer.setPaused(true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val harness = StartHarness(activity)
        val devices = activity.deviceRepository
        awaitMain("the expired screen with the device's key", 60_000) {
            harness.route() == "expired" && devices.getDeviceKey()?.let(ComposeTree::has) == true
        }
        val texts = ComposeTree.texts()
        val shownKey = texts[texts.indexOf("Device key") + 1]

        // A key the stand-in doesn't know: refused, the device is keyless and has no verdict; the
        // screen stays (the splash would send it straight back).
        submit("wrongkey1")
        val routes = mutableSetOf<String?>()
        repeat(40) { harness.run(200); routes += harness.route() }
        assertEquals(setOf("expired"), routes)
        assertNull(devices.getDeviceKey())

        // The key the screen showed, typed back (in lower case: the field sends it upper-cased):
        // the stand-in knows it as this device's, and still refuses the licence.
        submit(shownKey.lowercase())
        awaitMain("a verdict for the key typed back") { devices.licence.value != null }
        assertEquals(shownKey, devices.getDeviceKey())
        assertEquals("expired", devices.licenseStatus.value)
        assertTrue(devices.activationRequise())
        harness.run(2_000)
        assertEquals("expired", harness.route())
    }
}
