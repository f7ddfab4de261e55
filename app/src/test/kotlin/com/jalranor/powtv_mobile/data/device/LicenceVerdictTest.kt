/*
 * Tests the licence verdict and DeviceRepository's handling of it. The first test builds
 * LicenseCheckResponse values directly and reads the flags derived from them. The other two tests
 * point Retrofit's SupabaseService at a MockWebServer. That server answers requests in the order
 * its responses were queued, whatever the path. The repository has to register a device before
 * checkLicense can send a key. The timing test brackets the verdict with clock readings. The
 * refusal test replays every request to check which paths and keys went out.
 */
package com.jalranor.powtv_mobile.data.device

import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.jalranor.powtv_mobile.data.api.SupabaseService
import com.jalranor.powtv_mobile.data.model.LicenseCheckRequest
import com.jalranor.powtv_mobile.data.model.LicenseCheckResponse
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.QueueDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(RobolectricTestRunner::class)
class LicenceVerdictTest {

    /**
     * Only status, isPaid and requirePurchase vary; features stays null, so each verdict rests on
     * those three fields alone.
     */
    private fun verdict(status: String?, isPaid: Boolean? = null, requirePurchase: Boolean? = null) =
        LicenseCheckResponse(status = status, features = null, isPaid = isPaid, requirePurchase = requirePurchase)

    @Test
    fun activationIsRequiredWhenPurchaseIsDemandedOrTheLicenceExpiredUnpaid() {
        // requirePurchase true calls for activation even though the status is active.
        assertTrue(verdict("active", requirePurchase = true).activationRequise)
        // With isPaid left null, an expired licence counts as unpaid.
        assertTrue(verdict("expired").activationRequise)
        assertFalse(verdict("expired", isPaid = true).activationRequise)
        assertFalse(verdict("active").activationRequise)
        // A blank status is reported as "unknown" rather than kept as it is.
        assertEquals("unknown", verdict(" ").statut)
    }

    @Test
    fun serverVerdictIsDueAfterSixHoursAndTrustedForThreeDays() = runBlocking {
        val server = MockWebServer()
        // The first queued body answers registerDevice and the second answers checkLicense,
        // because the queue ignores paths.
        server.enqueue(MockResponse().setBody("""{"message":"ok","is_new":true,"device":{"mac_address":"m","device_key":"k1","status":"trial"}}"""))
        server.enqueue(MockResponse().setBody("""{"status":"expired","is_paid":false,"features":{}}"""))
        server.start()
        val service = Retrofit.Builder().baseUrl(server.url("/")).addConverterFactory(GsonConverterFactory.create())
            .build().create(SupabaseService::class.java)
        val repository = DeviceRepository(service, ApplicationProvider.getApplicationContext())
        // With no verdict received yet, a check is due and nothing is fresh.
        assertTrue(repository.licenceAVerifier())
        assertFalse(repository.licenceFraiche())

        assertTrue(repository.registerDevice())
        // The verdict's receipt time falls between before and after, so "not yet" bounds use
        // before and "already" bounds use after.
        val before = System.currentTimeMillis()
        assertEquals("expired", repository.checkLicense())
        val after = System.currentTimeMillis()

        assertTrue(repository.activationRequise())
        // 6 × 3,600,000 = 21,600,000 ms, six hours; one millisecond short of that, no new check is
        // due.
        assertFalse(repository.licenceAVerifier(before + 6 * 3_600_000L - 1))
        assertTrue(repository.licenceAVerifier(after + 6 * 3_600_000L))
        // 3 × 86,400,000 = 259,200,000 ms, three days; the verdict stays fresh until then.
        assertTrue(repository.licenceFraiche(before + 3 * 86_400_000L - 1))
        assertFalse(repository.licenceFraiche(after + 3 * 86_400_000L))
        server.shutdown()
    }

    @Test
    fun refusedKeyMakesTheDeviceRegisterAgainOnceThenReportAuthError() = runBlocking {
        val server = MockWebServer()
        (server.dispatcher as QueueDispatcher).setFailFast(true)
        fun registered(key: String) = MockResponse().setBody("""{"message":"ok","is_new":true,"device":{"mac_address":"m","device_key":"$key","status":"trial"}}""")
        // Queued order: register (k1), refuse with 401, register again (k2), refuse again. The
        // second 401 must end in auth_error, with no third registration.
        server.enqueue(registered("k1"))
        server.enqueue(MockResponse().setResponseCode(401))
        server.enqueue(registered("k2"))
        server.enqueue(MockResponse().setResponseCode(401))
        server.start()
        val service = Retrofit.Builder().baseUrl(server.url("/")).addConverterFactory(GsonConverterFactory.create())
            .build().create(SupabaseService::class.java)
        val repository = DeviceRepository(service, ApplicationProvider.getApplicationContext())
        assertTrue(repository.registerDevice())

        assertEquals("auth_error", repository.checkLicense())

        // Taking exactly requestCount requests yields every request the server received, in
        // arrival order.
        val sent = List(server.requestCount) { server.takeRequest() }
        assertEquals(
            listOf("/functions/v1/register-device", "/functions/v1/check-license", "/functions/v1/register-device", "/functions/v1/check-license"),
            sent.map { it.path },
        )
        // The second and fourth requests are the two licence checks; their bodies show that the
        // retry sent the newly registered key.
        assertEquals(listOf("k1", "k2"), listOf(sent[1], sent[3]).map {
            Gson().fromJson(it.body.readUtf8(), LicenseCheckRequest::class.java).deviceKey
        })
        assertEquals("auth_error", repository.licenseStatus.value)
        // An auth error leaves no fresh verdict behind.
        assertFalse(repository.licenceFraiche())
        server.shutdown()
    }
}
